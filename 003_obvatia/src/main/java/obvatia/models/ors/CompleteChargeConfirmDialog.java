/*
 * Modal confirmation dialog that shows a sterilization run's charge number. On Complete it asks
 * the server to complete the charge and then sets the run's status to 6 locally. The constructor
 * builds the form, fills the field, then packs and shows the dialog; since it is modal and
 * setVisible(true) comes last, construction does not return until the dialog closes. Cancel only
 * disposes, and a failed server call leaves the dialog open and passes the exception to
 * ExceptionHandler.
 */
package obvatia.models.ors;

import obvatia.bl.ors.SterilizationRun;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CompleteChargeConfirmDialog extends JDialog
{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("SterilizationRunStatusControl_Res");
	
    private SterilizationRun sterilizationRun;
    // Form Fields
    private ABSGridBagPanel mainPanel;
    private JABSFaddingLabel titleCompleteCharge; 
    private JLabel lblChargeNumber; 

    private JABSRedisplayField txtCharge; 
	
    // Buttons
    private JABSButton btnCancel;
    private JABSButton btnComplete;

    public CompleteChargeConfirmDialog(SterilizationRun sterilizationRun)
    {		
        this.sterilizationRun = sterilizationRun;
        // initialize must run first because it creates txtCharge, which fillValues writes into.
        initialize();	

        fillValues();

        this.pack();
        this.setResizable(false);
        // Passing null centres the dialog on the screen.
        this.setLocationRelativeTo(null); // Center
        // Modality is set before the dialog is shown, so setVisible(true) blocks the caller until
        // the dialog is disposed.
        this.setModal(true);
        this.setVisible(true);
    }

    private void initialize()
    {		
        // Main		
        this.setTitle(res.getString("titleCompleteCharge"));
        // icon in panel
        ImageIcon iconlogo = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/abslogo.png");  
	this.setIconImage(iconlogo.getImage());

        this.setLayout(new BorderLayout());

        // Create a panel for the form and add component to the dialog
        mainPanel = new ABSGridBagPanel();
        this.add(mainPanel);

        // Row counter for the grid: each form row uses the current value, then it is incremented.
        // The title, charge and buttons take rows 1, 2 and 3.
        int row = 1;
 
        // Create and add Title label to Panel
        titleCompleteCharge = new JABSFaddingLabel();
        titleCompleteCharge.setText(res.getString("titleCompleteCharge"));
        // The title spans four grid columns and fills horizontally.
        mainPanel.addFilledComponent(titleCompleteCharge, row, 1, 4, 1, GridBagConstraints.HORIZONTAL);
        row++;

	// CHARGE NUMBER
        lblChargeNumber = new JLabel();
        lblChargeNumber.setText(res.getString("txtChargeNumber"));
        mainPanel.addComponent(lblChargeNumber, row, 1);
        //Create and add text field for CHARGE NUMBER to Panel
        txtCharge = new JABSRedisplayField();
        txtCharge.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        mainPanel.addComponent(txtCharge, row, 2);
        row++;
        //Buttons add
        JPanel panelButtons = new JPanel();

        btnCancel = new JABSButton(res.getString("btnCancel"));
        btnComplete = new JABSButton(res.getString("btnComplete"));

        btnComplete.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Complete.gif"));
        btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));

        panelButtons.add(btnComplete);
        panelButtons.add(btnCancel);

        // Add panel with buttons
        mainPanel.addFilledComponent(panelButtons, row, 1, 4, 1, GridBagConstraints.HORIZONTAL);

        btnCancel.addActionListener(new ActionListener() 
        { // Anonymous inner-class listener. Cancel
            @Override
            public void actionPerformed(ActionEvent ev)
            {
                dispose();
            }
        });

        btnComplete.addActionListener(new ActionListener() 
        { // Anonymous inner-class listener. Complete charge
            @Override
            public void actionPerformed(ActionEvent ev)
            {
                actionComplete();
            }
        });
    }

    private void fillValues()
    {
        // Copies the run's current charge number into the field for the user to confirm.
        txtCharge.setText(sterilizationRun.getChargeNumber());
    }	

    private void actionComplete()
    {
        try 
        {
            // The server call runs first, and the local status is set only if it returns without
            // an exception. A failure therefore leaves both the run object and the dialog
            // unchanged.
            ProxyAppServer.getInstance().getOrsMgr().completeChargeSR(sterilizationRun.getID());
            // The run is updated in place, so a caller holding the same SterilizationRun sees the
            // new status once the dialog closes.
            sterilizationRun.setStatus(6); 
            //Now can close
            this.dispose();
        } 
        catch (Exception e)
        {
            // Reached when the server call fails. The dialog is not disposed, so the user can
            // retry or cancel.
            ExceptionHandler.handle((Exception)e);
        }
    }
}
