/*
 * Shows a modal dialog asking which label kinds to print, a code label and a name label, each with
 * its own layout combo box. The constructor builds the controls and reads the LABELLAYOUTCHOICE
 * server setting. It then sets the starting state of the checkboxes, combos and OK button, and
 * blocks in setVisible until the dialog is disposed. OK or Enter copies both combo selections into
 * the layout fields, while Cancel or Escape clears both checkboxes. Once the constructor returns,
 * the caller reads the outcome through the two getters, which return a layout only when its
 * checkbox is still ticked.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.LabelLayout;
import obvatia.forms.garment.LabelLayoutComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ConfirmPrintLabelsDialog extends JDialog {

    protected JABSFaddingLabel lblPrintLabels;
    protected JCheckBox cbCode;
    protected JCheckBox cbName;
    protected LabelLayoutComboBox cmbCodeLayout;
    private LabelLayoutComboBox cmbNameLayout;
    protected JABSOKButton btnOK;
    protected JABSCancelButton btnCancel;
    protected LabelLayout codeLabelLayout;
    private LabelLayout nameLabelLayout;
    /**
     * The caller's enable flags are kept so the checkbox listener can reuse them when it
     * recomputes combo enablement after a toggle.
     */
    protected boolean enableCodeCheckBox;
    protected boolean enableNameCheckBox;
    ABSResourceBundle res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");
    
    /**
     * Holds the LABELLAYOUTCHOICE server setting; when true, a layout combo can be enabled
     * whenever its checkbox is ticked, whatever layout was passed in.
     */
    protected boolean enableChooseLayout;

    public ConfirmPrintLabelsDialog(Frame parent, LabelLayout codeLabelLayout,
    						LabelLayout nameLabelLayout, boolean selectCodeCheckBoxByDefault, boolean selectNameCheckBoxByDefault, 
    						boolean enableCodeCheckBox, boolean enableNameCheckBox) {
        super(parent, true);
        
        setTitle(res.getString("titlePrintLabels"));
        
        this.codeLabelLayout = codeLabelLayout;
        this.nameLabelLayout = nameLabelLayout;
        this.enableCodeCheckBox = enableCodeCheckBox;
        this.enableNameCheckBox = enableNameCheckBox;
        setModal(true);
        setResizable(false);
        
        init();
        
        try {
        	// Reset first so that a failed settings lookup leaves free layout choice turned off.
        	enableChooseLayout = false;
         enableChooseLayout = ProxyAppServer.getInstance().getBooleanSettingValue("LABELLAYOUTCHOICE");
        } catch (Exception e) {
         ExceptionHandler.handle(e);
        }
        
        // Closing the window disposes it without touching the checkboxes, so the getters then
        // return the layouts passed in for boxes still ticked.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
              
        cbCode.setSelected(selectCodeCheckBoxByDefault);
        // The name checkbox starts ticked only when a name layout was passed in; with a null
        // layout it stays unticked even if the caller asked for it.
        cbName.setSelected(selectNameCheckBoxByDefault && nameLabelLayout != null);
        
        cbCode.setEnabled(enableCodeCheckBox);
        cbName.setEnabled(enableNameCheckBox);
        
        cmbCodeLayout.setSelectedItem(codeLabelLayout);
        // Example: with layout choice off, code selected by default and a null code layout, the
        // combo is enabled (if the checkbox is enabled) so the user can pick one; with a non-null
        // layout it stays locked to that layout.
        cmbCodeLayout.setEnabled((enableChooseLayout || (selectCodeCheckBoxByDefault && codeLabelLayout == null)) && cbCode.isSelected() && cbCode.isEnabled());
										   
        cmbNameLayout.setSelectedItem(nameLabelLayout);
        cmbNameLayout.setEnabled(enableChooseLayout && cbName.isSelected());
        
        // OK starts enabled only when at least one layout was supplied; afterwards the listener
        // re-evaluates it on each checkbox or combo action.
        btnOK.setEnabled(codeLabelLayout != null || nameLabelLayout != null);
	    
	    pack();
	    validate();
	    
	    btnOK.requestFocusInWindow();
	    
	    setLocationRelativeTo(parent);	 	    
	    
	    // Because the dialog is modal, this call blocks until dispose, so the constructor returns
	    // only after OK, Cancel, Enter, Escape or a window close.
	    setVisible(true);
	}
    
	private void init() {
        initializeControls();
        paintControls();
    }
    
    private void initializeControls() {
        ActionListener myActionListener = new MyActionListener();
        
        lblPrintLabels = new JABSFaddingLabel();
        lblPrintLabels.setText(res.getString("lblPrintLabels"));
        
        cbCode = new JCheckBox(res.getString("cbCodeLabel"));
        cbCode.addActionListener(myActionListener);
        
        cbName = new JCheckBox(res.getString("cbNameLabel"));
        cbName.addActionListener(myActionListener);
               
        cmbCodeLayout = LabelLayoutComboBox.createComboBox(1);
        cmbCodeLayout.setSelectedItem(codeLabelLayout);
        
        cmbCodeLayout.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        cmbCodeLayout.addActionListener(myActionListener);
        
        cmbNameLayout = LabelLayoutComboBox.createComboBox(2);
        cmbNameLayout.setSelectedItem(nameLabelLayout);
        cmbNameLayout.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        cmbNameLayout.addActionListener(myActionListener);
               
        btnOK = new JABSOKButton(false);
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Both fields are overwritten with whatever the combos show, even for an unticked
                // checkbox; the getters filter by checkbox state afterwards.
                codeLabelLayout  = (LabelLayout)cmbCodeLayout.getSelectedItem();
                nameLabelLayout  = (LabelLayout)cmbNameLayout.getSelectedItem();
                closeDialog();
            }
        });
        
        
        // Enter, on key release, runs the same steps as the OK button through
        // actionPerformOKEnterKey.
        JABSTablePanel.linkActionToButton(new AbstractAction() {
		    public void actionPerformed(ActionEvent ae) {
		        actionPerformOKEnterKey();
		    }
		}, btnOK, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true));
        
        btnCancel = new JABSCancelButton(false);
        
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clearing both checkboxes is what makes both getters return null, which is how
                // the caller sees a cancel.
                cbCode.setSelected(false);
                cbName.setSelected(false);
            	closeDialog();
            }
        });
        
        
        // Escape, on key release, repeats the Cancel button's steps.
        JABSTablePanel.linkActionToButton(new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
				    cbCode.setSelected(false);
		            cbName.setSelected(false);
				    closeDialog();
				}
			}, btnCancel, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true));
        
        
    }

    private void paintControls() {
        ABSGridBagPanel panel = new ABSGridBagPanel();
        int line = 1;
        
        // line++ is postfix, so each checkbox and its combo share a row: code on row 1 and name on
        // row 2, with checkboxes in column 2 and combos in column 3.
        panel.addComponent(cbCode, line, 2);
        panel.addComponent(cmbCodeLayout, line++, 3);
        
        panel.addComponent(cbName, line, 2);
        panel.addComponent(cmbNameLayout, line++, 3);
        
        JPanel bottomButtonsPanel = new JPanel();
        bottomButtonsPanel.add(btnOK);
        bottomButtonsPanel.add(btnCancel);
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(lblPrintLabels, BorderLayout.NORTH);
        getContentPane().add(panel);
        getContentPane().add(bottomButtonsPanel, BorderLayout.SOUTH);
        
    }

    private void closeDialog() {
        dispose();
    }

    /**
     * Keeps the combos and the OK button in step with user actions: a checkbox event re-evaluates
     * only its own combo, and every event re-evaluates OK.
     */
    class MyActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getSource().equals(cbCode)) {
                // For the null-layout case this tests the enable flag, whereas the constructor
                // tests the default-selection flag; in both places the combo is enabled only while
                // its checkbox is ticked.
                cmbCodeLayout.setEnabled((enableChooseLayout || (enableCodeCheckBox && codeLabelLayout == null)) && cbCode.isSelected() && cbCode.isEnabled());
            } else if (e.getSource().equals(cbName)) {
            	cmbNameLayout.setEnabled((enableChooseLayout|| (enableNameCheckBox && nameLabelLayout == null)) && cbName.isSelected());
            }
            
            // OK depends only on whether either combo has a selection, not on which checkboxes are
            // ticked.
            btnOK.setEnabled(cmbCodeLayout.getSelectedItem() != null || cmbNameLayout.getSelectedItem() != null);
        }
        
    }
    
    /**
     * Example: with code ticked, layout A picked in its combo and OK pressed, this returns A;
     * after Cancel or Escape it returns null.
     */
    public LabelLayout getSelectedCodeLabelLayout() {
    	if (cbCode.isSelected())
    		return codeLabelLayout;
    	return null;
    }
    
    public LabelLayout getSelectedNameLabelLayout() {
    	if (cbName.isSelected())
    		return nameLabelLayout;
    	return null;
    }
    
    /**
     * Shares OK's logic with the Enter binding; it does not check whether either combo has a
     * selection before closing.
     */
    public void actionPerformOKEnterKey(){
        codeLabelLayout  = (LabelLayout)cmbCodeLayout.getSelectedItem();
        nameLabelLayout  = (LabelLayout)cmbNameLayout.getSelectedItem();
        
        closeDialog();
    }

}
