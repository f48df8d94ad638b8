/*
 * Dialog that lets the user pick a start date and renew the target usages shown in a table panel.
 * For each stored row it reads that row's history from the customer manager. Every history entry
 * that runs past the chosen date is ended on the day before it, and a copy of the row starting on
 * that date is added. A caller must pass in the table through setDateTable before the save button
 * is used, because that call stores the table and fills the date field's default. The renew action
 * then refreshes that table and closes the dialog.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class TargetUsageRenew extends JDialog {    
        
    /**
     * Assigned in initialize, which the constructor reaches through jbInit, so it is set before
     * the title is read from it.
     */
    private transient ABSResourceBundle res;
    private JLabel lblStartDate;
    private JABSDateField dfStartDate;
    private JABSButton btnCancel;
    private JABSButton btnSave;
    /**
     * Table whose rows are renewed; it stays null until setDateTable is called, and the save
     * handler uses it without a check.
     */
    private JABSTablePanel table;
    
    public TargetUsageRenew() {        
        // jbInit must run first: it creates the components and loads res, which the title lookup
        // below needs.
        jbInit();
        pack();
        this.setLocationRelativeTo(null);
        this.setTitle(res.getString("titleRenew"));
        Image img = ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"); 
        setIconImage(img);        
    }    
    
    protected void initialize(){        
        res = ABSResourceBundle.getBundle("TargetUsagePerBudgetUnit_Res");
        lblStartDate =new JLabel();
        lblStartDate.setText(res.getString("lblStartDateHistory"));
        dfStartDate = new JABSDateField();
        dfStartDate.setPreferredSize(ABSGridBagPanel.DATE_FIELD);
        lblStartDate.setLabelFor(dfStartDate);
        
       // Created through the setter so that getBtnSave, used for the layout in jbInit, returns
       // this same instance; F10 is mapped to the action key save while the window has focus.
       setBtnSave(new JABSSaveButton(false));
        btnSave.setTABTraverseable(false);
        btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
        btnSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionRenewTargetUsage();
            }
        });
        
        // Escape is bound through the input and action maps to the same close step as the cancel
        // button, so the dialog can be dismissed from any focused field.
        AbstractAction cancelAction = new AbstractAction("cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionCancelChanges();
            }
        };
        btnCancel = new JABSCancelButton(false);        
        btnCancel.setTABTraverseable(false);
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(AbstractAction.NAME), cancelAction);
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionCancelChanges();
            }
        }); 
  
 }    
 
    /**
     * Closes and disposes this dialog.
     */
    protected void actionCancelChanges() {
        this.setVisible(false);
        this.dispose();
    }
    
    protected void jbInit(){
        initialize(); 

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        gridBagPanel.addComponent(lblStartDate, 1, 1);
        gridBagPanel.addComponent(dfStartDate, 1, 2);
         
        ABSGridBagPanel gridBagPanelButtons = new ABSGridBagPanel();
        gridBagPanelButtons.setBorder(new EmptyBorder(5, 35, 5, 35));
        gridBagPanelButtons.addComponent(getBtnSave(), 1, 1);
        gridBagPanelButtons.addComponent(btnCancel, 1, 2);       
        
        this.setLayout(new BorderLayout()); 
        this.add(gridBagPanel, BorderLayout.NORTH);
        this.add(gridBagPanelButtons, BorderLayout.CENTER);
    }    
    
      
     public JABSButton getBtnSave() {
        return btnSave;
    }

    public void setBtnSave(JABSButton btnSave) {
        this.btnSave = btnSave;
    }  
    
    public void setDateTable(JABSTablePanel table){
        this.table = table;
        // Besides storing the table, this resets the start date on every call to
        // ABSUtil.getFirstDateOfYear of the current year number plus one.
        dfStartDate.setDate(ABSUtil.getFirstDateOfYear(ABSUtil.getYearNumber(new Date(System.currentTimeMillis())) + 1));        
    }
    
    private void actionRenewTargetUsage(){
        try{
            // Only tables of the two known types have actionCancelChanges called before their data
            // array is read; other panel types skip this step.
            if (table instanceof TargetUsagePerBudgetUnitByDepTable){
                ((TargetUsagePerBudgetUnitByDepTable)table).actionCancelChanges();
            }
            if (table instanceof TargetUsagePerBudgetUnitByProdTable){
                ((TargetUsagePerBudgetUnitByProdTable)table).actionCancelChanges();
            }
            ArrayList<TargetUsagePerBudgetUnit> data = table.getTableModel().getDataArray();
            // An empty table returns here, inside the try, so the refresh and close steps after
            // the catch do not run and the dialog stays open.
            if (data.size() == 0) return;
            ArrayList<TargetUsagePerBudgetUnit> newRecords = new ArrayList<>();

            // The chosen date is read once and used as the boundary for every row and every
            // history entry.
            java.sql.Date startDate = dfStartDate.getSQLDate();
            List<TargetUsagePerBudgetUnit> dataFromDB = new ArrayList<>();


            for (TargetUsagePerBudgetUnit tubu: data){                
                // Only records that are already stored in the database are renewed
                if (tubu.getID() > 0) {
                    // Each stored row costs its own server call, which fetches the full history of
                    // that row.
                    dataFromDB = ProxyAppServer.getInstance().getCustomerMgr().
                        getTargetUsagePerBudgetUnitHistory(tubu);

                    for(TargetUsagePerBudgetUnit tubuFromDB: dataFromDB) {
                        //It's too late to change details of this period!
                        if(ABSUtil.compareSQLDates(tubuFromDB.getStartDate(), startDate) >= 0) {
                            // The message identifies the offending row by product, size definition
                            // and finishing method, falling back to the description for the
                            // current language whenever the plain one is null.
                            String msg = res.getString("msgRenewDateError") + "\n" +
                                (tubu.getProduct().getDescription() != null ?
                                tubu.getProduct().getDescription() :
                                tubu.getProduct().getDescription(ABSSettings.getCurrentLanguage()).toString()) + " " +
                                (tubu.getSizeDefinition().getDescription() != null ?
                                tubu.getSizeDefinition().getDescription() :
                                tubu.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage())) + " " +
                                (tubu.getFinishingMethod().getDescription() != null ?
                                tubu.getFinishingMethod().getDescription() :
                                tubu.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage())) + " ";

                            JOptionPane.showMessageDialog(this.getParent(),
                                        msg, res.getString("msgError")
                                        , JOptionPane.OK_OPTION);
                            // Returning here saves nothing, because all writes happen only after
                            // the loop; the dialog stays open so another date can be chosen.
                            return;
                        }
                        // Only a return value of exactly 1 splits an entry. Example: for chosen
                        // date S, an entry ending after S is cut to end on S minus one day, and
                        // the new copy runs from S to the ABS max date, so the two periods meet
                        // without a gap or an overlap.
                        if(ABSUtil.compareSQLDates(tubuFromDB.getEndDate(), startDate) == 1) {
                            tubuFromDB.setEndDate(ABSUtil.getDatePlusDays(startDate, -1));
                            TargetUsagePerBudgetUnit newRecord =
                                (TargetUsagePerBudgetUnit) tubu.makeCopy();
                            newRecord.setID(-1);
                            newRecord.setStartDate(startDate);
                            newRecord.setEndDate(ABSUtil.getABSMaxDate());
                            newRecord.setTimestamp(null);
                            newRecord.setWebUser(null);
                            tubuFromDB.setWebUser(null);
                            // The new period and the shortened entry go into the same list so that
                            // they are sent together.
                            newRecords.add(newRecord);
                            newRecords.add(tubuFromDB);
                            
                        }
                    }
                }
            }
            // A single call sends all collected records; if no entry needed splitting, the list is
            // empty.
            ProxyAppServer.getInstance().getCustomerMgr().updateTargetUsagesPerBudgetUnit(newRecords);            
            // Tables of the two known types get their valid-at date moved to the chosen start date
            // before the refresh below.
            if (table instanceof TargetUsagePerBudgetUnitByDepTable){
                ((TargetUsagePerBudgetUnitByDepTable)table).dfValidAtDate.setDate(dfStartDate.getSQLDate());
            }
            if (table instanceof TargetUsagePerBudgetUnitByProdTable){
                ((TargetUsagePerBudgetUnitByProdTable)table).dfValidAtDate.setDate(dfStartDate.getSQLDate());
            }         
        }catch(Exception e){
            // Any failure, including one in the server update, is shown in a dialog, and execution
            // then falls through to the refresh and close.
            ExceptionHandler.handleWithDialog(e, e.getMessage());
        }      
        // Reached after success or after a caught exception, so the table is refreshed and the
        // dialog closed either way.
        table.populate();
        actionCancelChanges();
    }
    
}
