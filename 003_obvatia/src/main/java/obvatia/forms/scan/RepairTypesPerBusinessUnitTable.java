/*
 * Shows the repair types assigned to the business unit chosen in a header combo box. A change in
 * the combo calls populate, which stores the selection in businessUnit, makes it the parent object
 * and reloads rows, or clears the table when nothing is selected. getCollection and deleteRecord
 * read businessUnit, so they depend on populate having run with a selection. populate and
 * refreshToolbar read cmbBusinessUnit, which only createHeaderPanel creates. The Add action opens
 * a chooser offering every repair type with active "Y", and saveAllLines brings the server's
 * stored list into line with the grid's rows.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.RepairType;
import obvatia.bl.scan.RepairTypesPerBU;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.models.scan.RepairTypesPerBusinessUnitTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RepairTypesPerBusinessUnitTable extends JABSTablePanel{
  
  private ABSResourceBundle res = ABSResourceBundle.getBundle("RepairType_Res");
  private JLabel lblBusinessUnit;
  private BusinessUnitComboBox cmbBusinessUnit;

  
  private BusinessUnit businessUnit;
  
  public RepairTypesPerBusinessUnitTable(Frame f){
    super(true,5);
    setTitle(res.getString("titleRepair_Types_per_Business_Unit"));
    
    // The parent stays null until populate finds a selected business unit.
    setParentObject(null);
    populate();
  }
  protected void refreshToolbar(){
    super.refreshToolbar();
    // Add is enabled only at access level 0 and only when a business unit is selected, because new
    // rows need a unit to attach to.
    btnAdd.setEnabled(getAccessLevel() == 0 && cmbBusinessUnit.getSelectedItem() != null);
  }
  
  public void deleteRecord(long id) throws Exception{
    // The delete is keyed by both the selected unit's id and the row id.
    ProxyAppServer.getInstance().getScanMgr().deleteRepairTypesPerBU(businessUnit.getID(),id);
  }
    
  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
    // The two true flags fill the chooser's dbAccessEnabled and skipCheckModifyModeParent
    // parameters.
    return new AvailableRepairTypesPerBusinessUnit(getAccessLevel(),this,true,true);
  }    
  
   protected IABSTableModel initTableModel(){
    return new RepairTypesPerBusinessUnitTableModel();
  }

  /**
   * The conditions argument is ignored: rows depend only on the selected unit's id.
   */
  public Collection getCollection(SelectionCriteria conditions) throws Exception{      
    return ProxyAppServer.getInstance().getScanMgr().getAllRepairTypesPerBU(businessUnit.getID());
  }
  
  /**
   * Four model columns are added in order, with widths 80, 360, 80 and 125.
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    
    tcm.addColumn(new TableColumn(0, 80));       
    tcm.addColumn(new TableColumn(1, 360));      
    tcm.addColumn(new TableColumn(2, 80));       
    tcm.addColumn(new TableColumn(3, 125));      
    return tcm;
  }
 
  protected void createHeaderPanel(){
    res = ABSResourceBundle.getBundle("RepairType_Res");
    headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    
    lblBusinessUnit = new JLabel();
    lblBusinessUnit.setText(res.getString("lblBusiness_Unit"));
    
    cmbBusinessUnit = new BusinessUnitComboBox();
    cmbBusinessUnit.setNotNull(true);
    cmbBusinessUnit.refresh(null);
    cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    cmbBusinessUnit.setABSToolTipText(res.getString("lblBusiness_Unit"));
    lblBusinessUnit.setLabelFor(cmbBusinessUnit);
    // Each action on the combo reloads the grid for the newly selected unit.
    cmbBusinessUnit.addActionListener(new BusinessUnitComboActionListener());
    
    headerPanel.add(lblBusinessUnit);
    headerPanel.add(cmbBusinessUnit);
  }  
  
  private class BusinessUnitComboActionListener implements ActionListener{
    public void actionPerformed(ActionEvent e){
      populate();
    }   
  }
     
  /**
   * With no selection the rows are cleared without a server call, and businessUnit becomes null.
   */
  public void populate(){
    businessUnit = (BusinessUnit)cmbBusinessUnit.getSelectedItem();
    if (businessUnit != null){
      setParentObject(businessUnit);      
      populate(null);
    }else{
      tableModel.removeAllRows();
    }  
  }
  
   /**
    * When actionsBeforeRefresh returns false the refresh is cancelled and actionsAfterRefresh is
    * not run.
    */
   public void actionRefreshGrid(){
    if(!actionsBeforeRefresh())
      return;      
    populate();
    actionsAfterRefresh();
  }
  

  
  /**
   * The server copy is compared against the grid with contains, so the result relies on
   * RepairTypesPerBU equality. For example, if the server holds A, B and C and the grid holds A
   * and C, B is deleted and then A and C are sent in one update. A null data array returns without
   * touching the server or repopulating. After an exception, which is shown in a dialog, populate
   * still reloads the grid from the server.
   */
  public void saveAllLines(){
    BusinessUnit bu = (BusinessUnit)getParentObject();
    ArrayList data = tableModel.getDataArray();
    ArrayList prevData = null;
    if (data == null)
      return;
    try{
      prevData = ProxyAppServer.getInstance().getScanMgr().getAllRepairTypesPerBU(bu.getID());
      if (prevData != null && prevData.size() > 0){
        Iterator it = prevData.iterator();
        while(it.hasNext()){
          RepairTypesPerBU rtBU = (RepairTypesPerBU)it.next();
          if (!data.contains(rtBU))
            ProxyAppServer.getInstance().getScanMgr().deleteRepairTypesPerBU(bu.getID(),rtBU.getID());
        }
      }
    
      ProxyAppServer.getInstance().getScanMgr().updateRepairTypesPerBU(bu.getID(),data);
    }catch(Exception ex){
      ExceptionHandler.handleWithDialog(ex,"Error");
    }
    
    populate();
  }
  
  
  /**
   * This is the available/selected chooser opened by Add, working on the parent panel's business
   * unit and rows.
   */
  private class AvailableRepairTypesPerBusinessUnit extends JABSAvailableOptions{
    
    private JLabel lblBusinessUnit;
    private JABSRedisplayField txtBusinessUnit;
    
    
    public AvailableRepairTypesPerBusinessUnit(int accessLevel,
                                    JABSTablePanel tablePanel,
                                    boolean dbAccessEnabled, 
                                    boolean skipCheckModifyModeParent){
       super(accessLevel,tablePanel,dbAccessEnabled,skipCheckModifyModeParent);
       setTitleForm(RepairTypesPerBusinessUnitTable.this.res.getString("titleSelect_Repair_Types"));
       setTitleAvailable(RepairTypesPerBusinessUnitTable.this.res.getString("lblAvailable_Repair_Types"));
       setTitleSelected(RepairTypesPerBusinessUnitTable.this.res.getString("lblSelected_Repair_Types"));
    }
    
    protected IABSTableModel initTableModel(){
      return new RepairTypesPerBusinessUnitTableModel();
    }  

    /**
     * Candidates are all repair types whose active field matches "Y", each wrapped as a
     * RepairTypesPerBU with the same id, code and descriptions. If the fetch returns null, or
     * throws before the list is created, the method returns null. An exception inside the loop
     * returns only the rows built so far.
     */
    public ArrayList getInitialCollectionAvailable(){
       BusinessUnit bu = (BusinessUnit)getParentObject();
       ArrayList repairTypes = null;
       ArrayList allData = null;
       try{
         SelectionCriteria sc = new SelectionCriteria();
         sc.addCondition("active",1,"Y",9);
         repairTypes = ProxyAppServer.getInstance().getScanMgr().genericGetAll(sc,RepairType.class);
         if (repairTypes == null)
           return null;
         allData = new ArrayList();
         Iterator it = repairTypes.iterator();
         while(it.hasNext()){
           RepairType rt = (RepairType)it.next();
           RepairTypesPerBU rtBU = new RepairTypesPerBU(rt.getID());
           rtBU.setCode(rt.getCode());
           rtBU.setAllDescriptions(rt.getAllDescriptions());
           allData.add(rtBU);
         }
       }catch(Exception ex){
         ExceptionHandler.handle(ex);
       }  
      return allData;
    }

    /**
     * The selected side is built from the parent panel's current grid rows rather than from the
     * server.
     */
    public ArrayList getCollectionSelected(){
      ArrayList selectedArray = new ArrayList();
      Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
      while(it.hasNext()){
        RepairTypesPerBU rtBU = (RepairTypesPerBU)it.next();
        // skip rows marked for deletion
        if (rtBU.getDbFlag() == 'D')
          continue;
        selectedArray.add(rtBU);
      }  
      
      return selectedArray;
    }
    
    /**
     * Both sides already hold RepairTypesPerBU objects, so the same instance is returned, only
     * cast.
     */
    public PersistentObject selectedObject2TableObject(PersistentObject po){
      return (RepairTypesPerBU)po;
    }
    
    /**
     * The field shows the parent business unit's code and description, and any error goes to
     * ExceptionHandler.handle instead of a dialog.
     */
    public void fillHeaderPanelControls(){  
      BusinessUnit bu = (BusinessUnit)getParentObject();  
      try{
        txtBusinessUnit.setText(bu.getCode(),bu.getDescription());      
      }catch(Exception ex){
        ExceptionHandler.handle(ex);
      }
    }
    
    protected void createHeaderPanel(){      
      ABSResourceBundle res = ABSResourceBundle.getBundle("RepairType_Res");
      
      headerPanel = new ABSGridBagPanel();
      lblBusinessUnit = new JLabel();
      lblBusinessUnit.setText(res.getString("lblBusiness_Unit"));
      txtBusinessUnit = new JABSRedisplayField();
      txtBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
      lblBusinessUnit.setLabelFor(txtBusinessUnit);
      
      // This must follow the creation of txtBusinessUnit, because fillHeaderPanelControls writes
      // into that field.
      fillHeaderPanelControls();
      
      ((ABSGridBagPanel)headerPanel).addComponent(lblBusinessUnit,1,1);
      ((ABSGridBagPanel)headerPanel).addComponent(txtBusinessUnit,1,2);
    }  
  }
}
