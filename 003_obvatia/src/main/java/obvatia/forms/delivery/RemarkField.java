/*
 * Edits one remark and its end date on a distribution point in a modal dialog: the packing-note
 * pair when the type is TYPE_PACKINGNOTE, and the delivery-note pair otherwise. The constructor
 * builds the panel once (an OK/cancel toolbar, a text area limited by a server setting, and an
 * end-date field), and openDialog wraps it in a dialog the first time it is called.
 * setDistributionPoint loads the chosen pair and must be called before actionOk. actionOk writes
 * the text and date back to that point, marks the parent presentation changed, copies the values
 * into this field and any linked date field, and closes the dialog.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.DistributionPoint;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSTextArea;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class RemarkField extends JABSExternalField{

    private JABSPresentationObject parentPresentation;
    /**
     * Static, so every new RemarkField reloads the same bundle into it.
     */
    static ABSResourceBundle res;
    /**
     * 1 selects the extended remark length; any other value, including the 0 left when the setting
     * lookup fails, gives the short length.
     */
    int isExtendedRemark;
    JABSSaveAndExitButton btnOk;
    JABSCancelButton btnCancel;
    JPanel panel;
    /**
     * Compared against TYPE_PACKINGNOTE; any value other than 0 is treated as a delivery note.
     */
    int type = 0;
    DistributionPoint dp;

    private JLabel lblDeliverToCustomers;
    private JLabel lblEndDate;
    private JABSTextArea txtRemark;
    private JABSDateField dfEndDate;
    private JScrollPane scrollRemarkPanel;

    ABSGridBagPanel scrollPanel;

    private JABSDateField dateField;
            
    static int TYPE_PACKINGNOTE = 0;
    static int TYPE_DELIVERYNOTE = 1;

    public RemarkField(JABSPresentationObject jABSPresentationObject, int type) {        
        parentPresentation = jABSPresentationObject;
        this.type = type;

        res = ABSResourceBundle.getBundle("DeliveryVariations_Res");
        
        isExtendedRemark = 0;

        try {
            isExtendedRemark = ProxyAppServer.getInstance().getIntegerSettingValue("EXTENDEDREMARK");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        lblDeliverToCustomers = new JLabel();
        lblDeliverToCustomers.setText("jvl");
        
        btnOk = new JABSSaveAndExitButton(true);
        btnOk.setTABTraverseable(false);
        btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put
                (KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
        // A click on OK saves into the distribution point and closes the dialog.
        btnOk.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 actionOk();
             }
        });

        btnCancel = new JABSCancelButton(true);
        btnCancel.setTABTraverseable(false);
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put
                (KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        // A click on Cancel closes the dialog without touching the distribution point.
        btnCancel.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 actionClose();
             }
        });
        ArrayList listToolBar = new ArrayList();

        listToolBar.add(btnOk);
        listToolBar.add(btnCancel);

        JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);

        panel = new JPanel(new BorderLayout());
        panel.add(toolBar, BorderLayout.NORTH);

        txtRemark = new JABSTextArea(50, 20);
        // The text area holds 80 characters, or 1000 when the EXTENDEDREMARK setting is 1.
        txtRemark.setNoOfChars(getCharNrFromSystemSetting(isExtendedRemark));
        txtRemark.setNotNull(false);

        txtRemark.setPreferredSize(new Dimension(200, 100));
        // The end-date field's enabled state is recomputed on every key press in the remark.
        txtRemark.addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent e){
                disableDateFieldForTransportLabel(dfEndDate, txtRemark, e);
            }
        });

        lblEndDate = new JLabel();
        lblEndDate.setText(res.getString("lblEndDate"));
        dfEndDate = new JABSDateField();
        lblEndDate.setLabelFor(dfEndDate);

        scrollRemarkPanel = new JScrollPane(txtRemark);
        scrollRemarkPanel.setPreferredSize(new Dimension(400, 200));

        scrollPanel = new ABSGridBagPanel();
        scrollPanel.addFilledComponent(scrollRemarkPanel, 1, 1, 6, 2, 1);
        scrollPanel.addComponent(lblEndDate, 3, 1);
        scrollPanel.addComponent(dfEndDate, 3, 2);

        panel.add(scrollPanel, BorderLayout.CENTER);
    }

    @Override
    public void openDialog() {
        // The dialog is built once and reused by later calls; its title depends on the type.
        if (dialog == null) {
            dialog = new JDialog(parentPresentation.getParentFrame());
            ((JDialog)dialog).setModal(true);

            ((JDialog) dialog).getContentPane().setLayout(new BorderLayout());
            ((JDialog) dialog).getContentPane().add(panel, BorderLayout.CENTER);
            ((JDialog) dialog).pack();
            ((JDialog) dialog).setLocation(MainFrame.getCenterPoint(dialog, MainFrame.getInstance()));
            
            if(type == TYPE_PACKINGNOTE)
                ((JDialog) dialog).setTitle(res.getString("remarkOnPackingNote"));
            else
                ((JDialog) dialog).setTitle(res.getString("remarkOnDeliveryNote"));
        }

        super.openDialog();
    }

    /**
     * For example, 1 gives 1000, while 0, 2 or -1 give 80.
     */
    private int getCharNrFromSystemSetting(int systemSetting){
        switch(systemSetting){
            case 0 : return 80;
            case 1 : return 1000;
            default : return 80;
        }
    }
    
    /**
     * keyPressed fires before the key changes the text, so this predicts the result. The date
     * field is enabled only while the text is non-empty, is disabled when Delete or Backspace hits
     * text of one character or less, and is enabled by a valid non-delete key. Example: "a" plus
     * Backspace disables it; empty text plus "x" first disables it, then isKeyValid enables it.
     */
    private void disableDateFieldForTransportLabel(JABSDateField dfDate, JABSTextArea textArea, KeyEvent e){
        int code = e.getKeyCode();
        dfDate.setEnabled(textArea.getText() != null && !textArea.getText().equals(""));

        boolean deleteKey = (code == KeyEvent.VK_DELETE || code == KeyEvent.VK_BACK_SPACE);
        if(deleteKey && textArea.getText() != null && textArea.getText().length() <= 1)
            dfDate.setEnabled(false);

        if(!deleteKey && textArea.isKeyValid(e)){
            if(!dfDate.isEnabled())
                dfDate.setEnabled(true);
        }
    }

    private void mapObjectToScreenInMasterAccountField() {
        DistributionPoint dp = (DistributionPoint)parentPresentation.getObject();

        txtRemark.setText(dp.getRemarkOnDeliveryNote());
        dfEndDate.setDate(dp.getDeliverRemarkEndDate());
    }

    public void actionOk() {
        // dp must already have been set by setDistributionPoint.
        if(type == TYPE_PACKINGNOTE){
            dp.setRemarkOnPackingNote(txtRemark.getText());
            dp.setPackRemarkEndDate(dfEndDate.getSQLDate());
        } else{
            dp.setRemarkOnDeliveryNote(txtRemark.getText());
            dp.setDeliverRemarkEndDate(dfEndDate.getSQLDate());
        }
            
        // The parent is flagged as changed even if the text and date were left as they were.
        parentPresentation.setSomethingChanged(true);

        // The outer field shows the new text, and a date field linked through setDateField gets
        // the same end date.
        this.setText(txtRemark.getText());
        this.setDate(dfEndDate.getSQLDate());
        actionClose();
    }

    public void actionClose() {
        super.closeDialog();
    }

    /**
     * Loads the remark and its end date for this type; a distribution point without an end date
     * clears the field.
     */
    public void setDistributionPoint(DistributionPoint dp) {
        this.dp = dp;

        if(type == TYPE_PACKINGNOTE){
            txtRemark.setText(dp.getRemarkOnPackingNote());
            dfEndDate.setDate(dp.getPackRemarkEndDate());
        } else {
            txtRemark.setText(dp.getRemarkOnDeliveryNote());
            dfEndDate.setDate(dp.getDeliverRemarkEndDate());
        }
    }

    /**
     * Links an outside date field that setDate keeps in step; null means there is none.
     */
    public void setDateField(JABSDateField dateField){
        this.dateField = dateField;
    }

    public void setDate(Date date){
        if(dateField!= null)
            dateField.setDate(date);
    }

    /**
     * Returns the text area's current content, including edits not yet confirmed with OK.
     */
    public String getText(){
        return txtRemark.getText();
    }
}
