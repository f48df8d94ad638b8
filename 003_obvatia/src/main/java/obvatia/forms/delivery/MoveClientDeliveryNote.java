/*
 * Modal dialog that moves one client delivery note to another client found under the note's
 * customer, optionally putting a flag on it. The constructor builds the read-only description and
 * the target picker in jbInit, then reads the plant setting ALLOWMOVECDN, which narrows the client
 * search. It then packs the dialog and fills the data-dependent state in initialize. The listeners
 * on the client field, flag check box and flag combo share one rule for enabling OK. OK sends the
 * move to the server's delivery manager and closes the dialog only when that call succeeds.
 */
package obvatia.forms.delivery;

import obvatia.bl.garment.Flag;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.forms.MainFrame;
import obvatia.forms.garment.FlagComboBox;
import obvatia.forms.pwb.JABSClientSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MoveClientDeliveryNote extends JDialog {
    ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");
    private JABSOKButton btnOk;
    private JABSCancelButton btnCancel;
    private JABSFaddingLabel titleLabel;
    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private JLabel lblClient;
    private JABSRedisplayField txtClient;
    private JABSCheckBox cbWearerWebPortal;
    private JLabel lblNoteNumber;
    private JABSRedisplayField txtNoteNumber;
    private JLabel lblStatus;
    private JABSRedisplayField txtStatus;
    private JABSCheckBox cbMoveOnlyUI;
    private JABSFaddingLabel titleLabel2;
    private JLabel lblClientTo;
    private JABSClientSearchField srfClientTo;
    private JLabel lblUniqueItems;
    private JABSCheckBox cbPutFlag;
    private FlagComboBox cmbFlags;
    /**
     * Value of ALLOWMOVECDN for the current plant; 0 when reading or casting fails, and 1 adds a
     * clientType condition to the client search.
     */
    private int settingAllowMoveCDN;
    /**
     * Note being moved; it must be non-null, since jbInit and initialize read its customer, client
     * and dates.
     */
    private ClientDeliveryNote cdn;
    public MoveClientDeliveryNote(Frame frame, ClientDeliveryNote cdn){
        super(frame);
        centerDialog();
        setModal(true);
        this.cdn = cdn;
        setTitle(res.getString("titleMoveCDN"));
        try {
            // The UI is built before the setting is read; the client search override reads
            // settingAllowMoveCDN only when a search runs, not while it is being built.
            jbInit();
        }catch(Exception e) {
            e.printStackTrace();
        }
        try {
            // A null result fails on unboxing and is caught like any other error, which leaves the
            // setting at 0.
            settingAllowMoveCDN = (Integer)ProxyAppServer.getInstance().getSettingValue(ABSSettings.
                getCurrentBusinessUnit().getPlant(),"ALLOWMOVECDN");
        } catch (Exception ex) {
            settingAllowMoveCDN = 0;
        }
        pack();
        // Runs after pack so the UI already exists when the customer filter and flag list are
        // applied.
        initialize();
    }

    /**
     * Places the dialog's top-left corner a third of the way into the main frame's spare space.
     * Example: frame 1200x900 at (100,50) and dialog 600x300 give x = 100 + 600/3 = 300 and y = 50
     * + 600/3 = 250. Oversized dialog dimensions are clamped to the frame first, so the offset
     * never goes negative.
     */
    protected void centerDialog(){
        Dimension screenSize = MainFrame.getInstance().getSize();
        Point p = MainFrame.getInstance().getLocation();
        Dimension frameSize = this.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        this.setLocation( (int)p.getX() + ((screenSize.width - frameSize.width) / 3),
                          (int)p.getY() + ((screenSize.height - frameSize.height) / 3));
    }

    public void jbInit() throws Exception{
        ABSGridBagPanel northPanel = new ABSGridBagPanel();
        titleLabel = new JABSFaddingLabel(res.getString("titleMoveCDN"),new Font(ABSSettings.getABSFontName(), Font.BOLD, 16));
        lblCustomer = new JLabel( res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtCustomer.setText(String.valueOf(cdn.getCustomer().getNumber()), cdn.getCustomer().getName());
        lblClient = new JLabel(res.getString("lblClient_Text"));
        txtClient = new JABSRedisplayField();
        txtClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtClient.setText(String.valueOf(cdn.getClient().getClientNumber()), cdn.getClient().getName());
        lblNoteNumber = new JLabel(res.getString("lblNoteNumber_Text"));
        txtNoteNumber = new JABSRedisplayField();
        txtNoteNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtNoteNumber.setText(String.valueOf(cdn.getNoteNumber()), String.valueOf(cdn.getDeliveryDate()));
        lblStatus = new JLabel(res.getString("lblStatus"));
        txtStatus = new JABSRedisplayField();
        txtStatus.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        String statusText = "";
        // Status 0 shows as in progress and 1 as cancelled; any other value leaves the status text
        // empty.
        switch ( cdn.getStatus() ) {
          case 0:
            statusText = res.getString("txtStatusInProgress");
            break;
          case 1:
            statusText = res.getString("txtStatusCancelled");
            break;
        }
        // The second part of the field shows the closing date, or stays empty when the note has
        // none.
        txtStatus.setText(statusText, cdn.getClosingDate() != null ? String.valueOf(cdn.getClosingDate()) : "");
        cbMoveOnlyUI = new JABSCheckBox();
        cbMoveOnlyUI.setText(res.getString("cbMoveOnlyUniqueItems"));
        // Display only: initialize ticks it when the note has a closing date.
        cbMoveOnlyUI.setEnabled(false);
        titleLabel2 = new JABSFaddingLabel(res.getString("titleMoveTo"),new Font(ABSSettings.getABSFontName(), Font.BOLD, 12));
        lblClientTo = new JLabel( res.getString("lblClient_Text") );
        srfClientTo = new JABSClientSearchField(){
          // Drops the active and inactive date conditions so the search is not limited by those
          // dates. It adds a clientType condition only when the setting equals 1, and always adds
          // a client_ID condition built from the note's current client.
          public SelectionCriteria createSelectionCriteriaFromFilters() {
            SelectionCriteria sc = super.createSelectionCriteriaFromFilters();
            if ( sc != null && sc.getConditionForField("dateActive") != null )
              sc.removeCondition( sc.getConditionForField("dateActive") );
            if ( sc != null && sc.getConditionForField("dateInactive") != null )
              sc.removeCondition( sc.getConditionForField("dateInactive") );  
            if (settingAllowMoveCDN == 1)
                sc.addCondition("clientType", 2, Integer.valueOf(1), 9);
            sc.addCondition("client_ID", 2, Long.valueOf(cdn.getClient().getID()), 9);  
            return sc;
          }
        };
        srfClientTo.setShowWarningReasonMessage(false);
        srfClientTo.addActionListener( new AbstractAction(){
          public void actionPerformed(ActionEvent e) {
            // OK needs a target client, plus a chosen flag when the put-flag box is ticked.
            // Example: client chosen, box ticked, no flag gives disabled; unticking the box
            // enables it. This same expression appears in all three listeners and must stay
            // identical in each.
            btnOk.setEnabled(srfClientTo.getPersistentObject() != null && (
              !cbPutFlag.isSelected() || cbPutFlag.isSelected() && cmbFlags.getSelectedItem() != null));
          }
        });
        srfClientTo.setNotNull(true);
        srfClientTo.getAccessibleContext().setAccessibleName(lblClientTo.getText());
        srfClientTo.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblClientTo.setLabelFor(srfClientTo);
        lblUniqueItems = new JLabel(res.getString("lblUniqueItems"));
        cbPutFlag = new JABSCheckBox();
        cbPutFlag.setText(res.getString("cbPutFlag"));
        cbPutFlag.addActionListener( new AbstractAction(){
          public void actionPerformed(ActionEvent e) {
            // The flag combo is usable only while the box is ticked; the OK rule is then
            // re-evaluated because ticking may now demand a flag.
            cmbFlags.setEnabled(cbPutFlag.isSelected());
            btnOk.setEnabled(srfClientTo.getPersistentObject() != null && (
              !cbPutFlag.isSelected() || cbPutFlag.isSelected() && cmbFlags.getSelectedItem() != null));
          }
        });
        cmbFlags = FlagComboBox.createComboBox();
        cmbFlags.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFlags.addActionListener( new AbstractAction(){
          public void actionPerformed(ActionEvent e) {
            btnOk.setEnabled(srfClientTo.getPersistentObject() != null && (
              !cbPutFlag.isSelected() || cbPutFlag.isSelected() && cmbFlags.getSelectedItem() != null));
          }
        });
        JPanel uiPanel = new JPanel(new FlowLayout());
        uiPanel.add(cbPutFlag);
        uiPanel.add(cmbFlags);
        btnOk = new JABSOKButton(false);
        // Starts disabled because no target client is chosen yet.
        btnOk.setEnabled(false);
        btnOk.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e) {
              // The dialog is disposed only on success, so after a failed move the user can adjust
              // the inputs and retry.
              if (actionOK())
                  dispose();
            }
          });
        btnCancel = new JABSCancelButton(false);
        btnCancel.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e) {
            dispose();
            }
          });
        JPanel btnPanel = new JPanel();
        btnPanel.add(btnOk);
        btnPanel.add(btnCancel);
        // Each label row uses the current index, and the value component then advances it. Titles
        // span both columns and take their own row.
        int index = 1;
        northPanel.addFilledComponent(titleLabel,index++,1,2,1,GridBagConstraints.HORIZONTAL);
        northPanel.addComponent(lblCustomer,index,1);
        northPanel.addFilledComponent(txtCustomer,index++,2,1,1,GridBagConstraints.HORIZONTAL);
        northPanel.addComponent(lblClient,index,1);
        northPanel.addFilledComponent(txtClient,index++,2,1,1,GridBagConstraints.HORIZONTAL);
        northPanel.addComponent(lblNoteNumber,index,1);
        northPanel.addFilledComponent(txtNoteNumber,index++,2,1,1,GridBagConstraints.HORIZONTAL);
        northPanel.addComponent(lblStatus,index,1);
        northPanel.addFilledComponent(txtStatus,index++,2,1,1,GridBagConstraints.HORIZONTAL);
        northPanel.addFilledComponent(cbMoveOnlyUI,index++,2,1,1,GridBagConstraints.HORIZONTAL);
        northPanel.addFilledComponent(titleLabel2,index++,1,2,1,GridBagConstraints.HORIZONTAL);
        northPanel.addComponent(lblClientTo,index,1);
        northPanel.addFilledComponent(srfClientTo,index++,2,1,1,GridBagConstraints.HORIZONTAL);
        northPanel.addComponent(lblUniqueItems,index,1);
        northPanel.addFilledComponent(uiPanel,index++,2,1,1,GridBagConstraints.HORIZONTAL);
        
        getContentPane().add( northPanel, BorderLayout.CENTER );
        getContentPane().add( btnPanel, BorderLayout.SOUTH );
    }

    private void initialize() {
      cbMoveOnlyUI.setSelected(cdn.getClosingDate() != null);
      // Limits the target client search to the note's customer.
      srfClientTo.setCustomerToFilterFor(cdn.getCustomer());
      cmbFlags.refresh(4);
    }

    /**
     * Always allows closing; nothing here checks the dialog's state.
     */
    public boolean actionsBeforeClosing(){
        return true;
    }
    
    private boolean actionOK(){
        try {
            // Sends the note, the target client ID, the chosen flag's ID or -1 when no flag is
            // requested, and the workstation code. The OK rule keeps the target and, when flagged,
            // the flag non-null by the time this runs.
            ProxyAppServer.getInstance().getDeliveryMgr().moveClientDeliveryNote(cdn, srfClientTo.getPersistentObject().getID(),
                (cbPutFlag.isSelected() ? ((Flag)cmbFlags.getSelectedItem()).getID() : -1L),
                ABSSettings.getWorkstationSettings().getCode());
            return true;
        } catch (Exception e){ExceptionHandler.handle(e);}
        // Reached only after ExceptionHandler has handled a failure, which keeps the dialog open.
        return false;
    }
}
