/*
 * Modal dialog that collects a charge number for a sterilization run. The OK button starts
 * disabled, and the text field's own document turns it on and off: any insert enables it, and a
 * removal that leaves the text empty disables it. OK writes the text into the run with
 * setChargeNumber, sets the public isOkPressed flag and closes; Cancel or closing the window
 * leaves the flag false. The constructor shows the modal dialog last, so a caller can read
 * isOkPressed as soon as construction returns.
 */
package obvatia.models.ors;

import obvatia.bl.ors.SterilizationRun;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSStringTextField;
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
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class SterilizeDialog extends JDialog {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("SterilizationRunStatusControl_Res");
	
    private SterilizationRun sterilizationRun;
    // Form Fields
    private ABSGridBagPanel mainPanel;
    private JABSFaddingLabel titleSterilizedCharge; 
    private JLabel lblChargeNumber; 

    private JABSStringTextField txtCharge; 
	
    // Buttons
    private JABSButton btnCancel;
    private JABSButton btnOk;
    
    /**
     * Result flag for the caller, read after the constructor returns. It is true only when OK
     * completed.
     */
    public boolean isOkPressed = false;

    public SterilizeDialog(SterilizationRun sterilizationRun)
    {		
        this.sterilizationRun = sterilizationRun;
        initialize();	

        this.pack();
        this.setResizable(false);
        this.setLocationRelativeTo(null); // Center
        this.setModal(true);
        // Blocks here until the dialog is disposed, because modality was set first.
        this.setVisible(true);
    }

    private void initialize()
    {		
        // Main		
        this.setTitle(res.getString("titleSterilizedCharge"));
        // icon in panel
        ImageIcon iconlogo = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/abslogo.png");  
	this.setIconImage(iconlogo.getImage());

        this.setLayout(new BorderLayout());

        // Create a panel for the form and add component to the dialog
        mainPanel = new ABSGridBagPanel();
        this.add(mainPanel);

        int row = 1;
 
        // Create and add Title label to Panel
        titleSterilizedCharge = new JABSFaddingLabel();
        titleSterilizedCharge.setText(res.getString("titleSterilizedCharge"));
        mainPanel.addFilledComponent(titleSterilizedCharge, row, 1, 4, 1, GridBagConstraints.HORIZONTAL);
        row++;

	// CHARGE NUMBER
        lblChargeNumber = new JLabel();
        lblChargeNumber.setText(res.getString("txtChargeNumber"));
        mainPanel.addComponent(lblChargeNumber, row, 1);
        //Create and add text field for CHARGE NUMBER to Panel; OK is enabled only while it has text
        txtCharge = new JABSStringTextField(15){
            
            // The custom document refers to btnOk only when an edit happens. No text may be
            // inserted into the field before btnOk is created further down.
            @Override
            protected Document createDefaultModel(){
                // Subclasses the field's StringDocument so that inserts and removals update the OK
                // button.
                Document doc = new StringDocument(){
                    @Override
                    protected void postRemoveUpdate(AbstractDocument.DefaultDocumentEvent chng) {
                        // super runs first, so the emptiness check sees the text after the
                        // removal.
                        super.postRemoveUpdate(chng);
                        // Deleting the last character of "A" leaves empty text and disables OK.
                        // Deleting one character of "AB" leaves it enabled.
                        if(this.getCurrentText().isEmpty()){
                            btnOk.setEnabled(false);
                        }
                    }

                    @Override
                    public void insertString(int offs, String str, AttributeSet attributes) 
                            throws BadLocationException {
                        // If super throws BadLocationException, the button state is not touched.
                        // Any insert that returns normally enables OK, and the inserted text is
                        // not checked.
                        super.insertString(offs, str, attributes);
                        if(!btnOk.isEnabled()){
                            btnOk.setEnabled(true);
                        }
                    }
                    

                };
                return doc;
            }
        };
        txtCharge.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        mainPanel.addComponent(txtCharge, row, 2);
        row++;
        
        //Buttons add
        JPanel panelButtons = new JPanel();

        btnCancel = new JABSButton(res.getString("btnCancel"));
        btnOk = new JABSButton(res.getString("btnOk"));
        // Starts disabled because the field starts empty.
        btnOk.setEnabled(false);
        
        btnOk.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Complete.gif"));
        btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));

        panelButtons.add(btnOk);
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

        btnOk.addActionListener(new ActionListener() 
        { // Anonymous inner-class listener. Set charge number
            @Override
            public void actionPerformed(ActionEvent ev)
            {
                actionComplete();
            }
        });
    } 

    private void actionComplete()
    {
        try 
        {
            // The text is stored exactly as typed. A value of only spaces passes, because the
            // button tracks only emptiness.
            sterilizationRun.setChargeNumber(txtCharge.getText());
            // The flag is set after the run is updated. If setChargeNumber throws, the flag stays
            // false and the dialog stays open.
            isOkPressed = true;
            //Now can close
            this.dispose();
        } 
        catch (Exception e)
        {
            ExceptionHandler.handle((Exception)e);
        }
    }
}
