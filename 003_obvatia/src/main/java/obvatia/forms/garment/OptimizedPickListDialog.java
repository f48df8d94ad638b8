/*
 * Lets the user pick a stock room, and an area when the area option is on and the room builds pick
 * lists per area, then asks the server to generate an optimized pick list from the pool. The
 * constructor fills the stock rooms, preselects one, and shows the dialog; the stock room listener
 * keeps the area list in step with the selected room. actionOk checks the area, calls the server,
 * shows the new pick list number and keeps the pick list for getGeneratedPickList, while failures
 * are turned into messages through getExceptionMessage. A static helper prints the optimized pick
 * list report using the workstation's print setup when one exists.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.StockRoom;
import obvatia.exceptions.UniqueOptimizedPickListException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.models.product.AreaComboBox;
import obvatia.models.product.AreaComboModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class OptimizedPickListDialog extends ABSSelectionDialog {

    /**
     * Assigned only in initializeMainPanel, together with the labels and combo boxes.
     */
    private transient ABSResourceBundle res; 
    
    private JLabel lblStockRoom;
    private JLabel lblAreaCode;
    
    private StockRoomComboBox cmbStockRoom;
    private AreaComboBox cmbAreaCode;
        
    private PickList generatedPickList; 
    
    /**
     * When false the area row is hidden and no area is required.
     */
    private boolean useStockRoomLocationArea;
    
    public OptimizedPickListDialog(Frame parentFrame) {
        this(parentFrame, false, false);
    }
    
    public OptimizedPickListDialog(Frame parentFrame, boolean modal, boolean useStockRoomLocationArea) {
        super(parentFrame, false, modal, "");
        
        this.useStockRoomLocationArea=useStockRoomLocationArea;
        // These lines read res and the combo boxes, so initializeMainPanel must already have run
        // inside the superclass constructor.
        setTitle(res.getString("titleOptimizedPickList_Text"));
        
        // The stock room list has to be filled before populateControls inspects it.
        cmbStockRoom.refreshCurrentBU();
        populateControls();
        
        // With modal set, setVisible blocks until the dialog closes, so a caller can read
        // getGeneratedPickList as soon as construction returns.
        setVisible(true);
    }
    
    public boolean actionOk() {
        // The area is required only when the option is on and populateAreaCode enabled the box,
        // which it does only for rooms that create pick lists per area.
        if (useStockRoomLocationArea && cmbAreaCode.isEnabled() && cmbAreaCode.getObjectSelected() == null) {
            javax.swing.JOptionPane.showMessageDialog(this,
                    res.getString("msgAreaCodeError"),
                    res.getString("msgError"),
                    javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try {
            // Sends the current business unit ID, the selected stock room ID and the selected
            // area, which is null when the area box was cleared.
            generatedPickList = ProxyAppServer.getInstance().getStockRoomMgr().generateUniqueOptimizedPickListFromPool(ABSSettings.getCurrentBusinessUnit().getID(), 
                    ((StockRoom) cmbStockRoom.getObjectSelected()).getID(), (String)cmbAreaCode.getObjectSelected(), -1);
            // let user know the number of generated picklist
            JOptionPane.showMessageDialog(this, 
                            "Generated pick list number " + generatedPickList.getPicklistNumber(),
                            null, 
                            JOptionPane.INFORMATION_MESSAGE);
        } catch (UniqueOptimizedPickListException ple) {
            // A pick list exception carries a numeric type that is mapped to a localized message.
            String message = getExceptionMessage(ple.getExceptionType());
            JOptionPane.showMessageDialog(this, 
                            message, 
                            res.getString("msgError"), 
                            JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (Exception ex) {
            // Any other failure is reported and the method returns false, so the dialog
            // stays open.
            ExceptionHandler.handle(ex);
            return false;
        }
        return true;
    }

    public void initializeMainPanel() {
        res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");  //NOI18N
        
        lblStockRoom = new JLabel();
        lblStockRoom.setText(res.getString("lblStockRoom_Text")); // NOI18N

        cmbStockRoom = StockRoomComboBox.createComboBox();
        cmbStockRoom.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        // Only SELECTED events reload the areas, so a change of room, which also fires DESELECTED
        // for the old room, reloads them once.
        cmbStockRoom.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    populateAreaCode((StockRoom)cmbStockRoom.getSelectedItem());
                }
            }
        });
        lblStockRoom.setLabelFor(cmbStockRoom);
        
        lblAreaCode = new JLabel();
        lblAreaCode.setText(res.getString("lblAreaCode_Text")); // NOI18N

        cmbAreaCode = AreaComboBox.createComboBox();
        cmbAreaCode.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblAreaCode.setLabelFor(cmbAreaCode);

        
        mainPanel=new ABSGridBagPanel();
        // Stock room goes on row 1 and area on row 2, each label in column 1 and its box in column
        // 2.
        int idx=1;
        
        mainPanel.addComponent(lblStockRoom, idx, 1, 1, 1);
        mainPanel.addComponent(cmbStockRoom, idx, 2, 1, 1);
                
        idx=idx+1;
        mainPanel.addComponent(lblAreaCode, idx, 1, 1, 1);
        mainPanel.addComponent(cmbAreaCode, idx, 2, 1, 1);
    }
    
    private void populateControls() {
        if (cmbStockRoom.getDataArray() != null) {
            // A single stock room is selected automatically.
            if (cmbStockRoom.getDataArray().size() == 1) {
                cmbStockRoom.setSelectedIndex(0);
            }
            // With several rooms the workstation's stock room is preselected, but only if it is in
            // the list; otherwise no room is selected.
            if (cmbStockRoom.getDataArray().size() > 1) {
                Workstation ws = ABSSettings.getWorkstationSettings();
                if (ws.getStockRoom() != null) {
                    if (cmbStockRoom.getDataArray().contains(ws.getStockRoom())) {
                        cmbStockRoom.setSelectedItem(ws.getStockRoom());
                    }
                }

            }
        }
        
        // With the option off the area row is hidden entirely; otherwise the area list is built
        // for whichever room is now selected.
        if (!useStockRoomLocationArea){
            lblAreaCode.setVisible(false);
            cmbAreaCode.setVisible(false);
        }else{
            populateAreaCode((StockRoom)cmbStockRoom.getSelectedItem());
        }
    }
    
    
    private void populateAreaCode(StockRoom sr){
        // Areas are loaded and made required only for a non-null room that creates pick lists per
        // area.
        if (useStockRoomLocationArea&& sr !=null && sr.isCreatePickListPerArea()){
            cmbAreaCode.setEnabled(true);
            
            try {
                SelectionCriteria sc = new SelectionCriteria();
                // Limits the area list to the selected stock room's ID.
                sc.addCondition("stockRoom", 1, sr.getID(), 9);
                //set cmbAreaCode fill table        
                cmbAreaCode.refresh(sc, false);
                cmbAreaCode.setNotNull(true);
            }catch(Exception ex){
                    ExceptionHandler.handle(ex);
            }
        }else{
            // In every other case the list is emptied, made optional and disabled, which also
            // makes actionOk skip the area check.
            cmbAreaCode.setNotNull(false);
            ((AreaComboModel)cmbAreaCode.getModel()).setDataArray(null);
            cmbAreaCode.setEnabled(false);
        }
    }
    
    
    
    public static void printOptimizedPickListReport(boolean throwException) throws Exception {    
            ReportEngineNew ren = new ReportEngineNew("OptimizedPickList.rpt");
            // When the workstation has a "PickList" print configuration for this report file it is
            // used; otherwise the report goes to the default print path.
            if (PrintingEngineManager.getInstance().hasPrintConfiguration("PickList", ren.getReportFileName(), ABSSettings.getWorkstationSettings()) != null) {
                PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, "PickList", true, 0, ABSSettings.getWorkstationSettings());
            } else {
                PrintingEngineManager.getInstance().print(ren);
            }   
    }
    
    
    public PickList getGeneratedPickList() {
        return generatedPickList;
    }
      
        
    /**
     * Turns a pick list exception type into a localized message; any type without its own case,
     * such as 7 or 10, gets the generic text.
     */
    public String getExceptionMessage(int exceptionType) {
        switch (exceptionType) {
        case 1:
            return res.getString("msgOptimizedPickList_1");

        case 2:
            return res.getString("msgOptimizedPickList_2");

        case 3:
            return res.getString("msgOptimizedPickList_3");

        case 4:
            return res.getString("msgOptimizedPickList_4");

        case 5:
            return res.getString("msgOptimizedPickList_5");
            
        case 6:
            return res.getString("msgOptimizedPickList_6");

        case 8:
            return res.getString("msgOptimizedPickList_8");
                        
        case 9:
            return res.getString("msgOptimizedPickList_9");
            
        case 11:
            return res.getString("msgOptimizedPickList_11");
            
        case 12:
            return res.getString("msgOptimizedPickList_12");

        case 13:
            return res.getString("msgOptimizedPickList_13");

        case 101:
            // Type 101 joins six resource lines with line breaks into one message.
            return res.getString("msgOptimizedPickList_101_01") + "\n" +
                res.getString("msgOptimizedPickList_101_02") + "\n" +
                res.getString("msgOptimizedPickList_101_03") + "\n" +
                res.getString("msgOptimizedPickList_101_04") + "\n" + 
                res.getString("msgOptimizedPickList_101_05") + "\n" + 
                res.getString("msgOptimizedPickList_101_06");
            
        case 102:
            return res.getString("msgOptimizedPickList_102");
            
        case 111:
            return res.getString("msgOptimizedPickList_111");
            
        case 112:
            return res.getString("msgOptimizedPickList_112");
            
        case 113:
            return res.getString("msgOptimizedPickList_113");
            
        case 114:
            return res.getString("msgOptimizedPickList_114");
            
        case 115:
            return res.getString("msgOptimizedPickList_115");
            
        case 116:
            return res.getString("msgOptimizedPickList_116");
            
        case 117: 
            return res.getString("msgOptimizedPickList_117");

        default:
            return res.getString("msgOptimizedPickList_Other");
        }
    }
}
