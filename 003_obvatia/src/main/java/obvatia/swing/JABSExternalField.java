/*
 * Implements a data-entry component that shows a value in a JTextField editor and opens a separate
 * Window to choose it. The text accessors and alignment go straight to the editor, so setEditor
 * must run before them. openDialog and closeDialog show and hide the window kept in dialog and
 * track that state in dialogOpened. Access rights and compliance rules further limit what
 * setEnabled and setVisible allow. A static block registers a default UI delegate under uiClassID,
 * which updateUI in the constructor then looks up.
 */
package obvatia.swing;

import obvatia.bl.contract.IContractFields;
import obvatia.dto.contract.ComplianceRuleDTO;
import obvatia.util.ABSResourceBundle;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class JABSExternalField extends JComponent implements Accessible, ABSDataEntryField, IExternalField, ISearchField, javax.swing.SwingConstants
																	, ICompliancyComponent
{

	protected static final String uiClassID = "ExternalFieldUI";

	static {
		// Leaves any delegate that was already registered in place, so a look and feel can supply
		// its own.
		if (UIManager.get(uiClassID) == null) {
			UIManager.put(uiClassID, "obvatia.swing.plaf.basic.BasicExternalFieldUI");
		}
	}
	transient ABSResourceBundle res = ABSResourceBundle.getBundle("Dialog_Res");

	private String fieldName;
	private String helpText;
	private boolean notNull;
	private Color notNullColor;
	private String notNullText;

	/**
	 * Set by openDialog and cleared by closeDialog; isDialogOpened also checks the window itself.
	 */
	private boolean dialogOpened = false;

	protected Window dialog;

	private JTextField editor;

	protected Integer accessRight;
	protected ComplianceRuleDTO complianceRuleDTO;
	private IContractFields.FIELDS compliancyContractField;

	public JABSExternalField() {
	  setOpaque(true);
	  // The UI is installed before the background is set, so this lighter scrollbar-foreground
	  // colour is the one the component shows.
	  updateUI();
	  setBackground(ABSSettings.getLighterColor(UIManager.getColor("ScrollBar.foreground")));
	}

	public void actionDestroy(boolean jpoPool) {
	    if (dialog != null) {
	    	// An EmbeddedPanelIC window gets its own actionDestroy before disposal; setting dialog
	    	// to null makes a later openDialog show the no-dialog error.
	    	if (dialog instanceof EmbeddedPanelIC)
	    		((EmbeddedPanelIC) dialog).actionDestroy();
	      dialog.dispose();
	    }
	    dialog = null;
	}

	/**
	 * Release all resources used by this object.
	 * Not having to do with Persistency
	 */
	public void actionDestroy() {
		actionDestroy(false);
	}

	public void setHorizontalAlignment(int alignment){
		this.editor.setHorizontalAlignment(alignment);
	}

	public void setFieldName(String fieldName){
		this.fieldName=fieldName;
	}

	public String getFieldName(){
		return fieldName;
	}

	public void setABSToolTipText(String toolTip){
		this.helpText = toolTip;
	}

	public String getABSToolTipText(){
		return this.helpText;
	}

	public void setNotNull(boolean yes){
		this.notNull=yes;
	}

	public boolean isNotNull(){
		return this.notNull;
	}

	public void setNotNullColor(Color notNullColor){
		this.notNullColor=notNullColor;
	}

	public Color getNotNullColor(){
		return this.notNullColor;
	}

	public void setNotNullText(String notNullText){
		this.notNullText=notNullText;
	}

	public String getNotNullText(){
		return this.notNullText;
	}


	/**
	 * Reports filled whatever the editor holds.
	 */
	public boolean isFilled(){
		return true;
	}

	public void clearField() {
		this.setText("");
	}

	public void setEditor(JTextField editor){
	    this.editor = editor;
	}

	public JTextField getEditor(){
		return this.editor;
	}

	public void setText(String text){
		// The old text is read before the change so the "text" event carries both values; the
		// caret goes to 0 so the start of a long value stays in view.
		String oldText = this.getText();
		editor.setText(text);
		editor.setCaretPosition(0);
	    firePropertyChange("text", oldText, text);
	}

	public String getText(){
		return editor.getText();
	}

	public JFrame getParentFrame() {
		// Gives null when the component has no root pane or sits in something other than a JFrame,
		// such as a dialog.
		if (this.getRootPane() != null) {
			Container parent = this.getRootPane().getParent();
			if (parent instanceof JFrame)
				return (JFrame) parent;
		}
		return null;

	}

	public synchronized void  setDialog(Window dialog){
		this.dialog = dialog;
	}

	public void openDialog() {
        if (dialog == null) {
            JOptionPane.showMessageDialog(this,
		         res.getString("msgNo_dialog_defined"),
		         res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return;
	    }

		// Positions the window, runs the hook, then sets the flag before showing it.
		dialog.setLocationRelativeTo(this);
		actionBeforeSettingVisible();
		dialogOpened = true;
		 dialog.setVisible(true);
	  }

	public void actionBeforeSettingVisible(){
	  }

	public boolean isDialogOpened(){
		// A window hidden some other way makes this false even though dialogOpened is still set.
		return dialogOpened && dialog != null && dialog.isVisible();
	}

	public synchronized void closeDialog() {
		dialogOpened = false;
		if (dialog != null)
		  dialog.setVisible(false);
	  }


    public String getUIClassID() {
      return uiClassID;
    }

    @Override
	public void setEnabled(boolean enabled) {
		// Only access right 0 allows enabling; for example, right 1 turns setEnabled(true) into
		// disabled, and compliance rules can change the result again.
		if (this.accessRight != null)
			enabled = enabled && (this.accessRight.intValue() == 0);

		enabled = ICompliancyComponent.setEnabled(this, enabled, complianceRuleDTO);

		super.setEnabled(enabled);
		firePropertyChange("enabled", !isEnabled(), isEnabled());
   	}


    public boolean isFocusTraversable() {
      return true;
    }

    public AccessibleContext getAccessibleContext() {
      return editor.getAccessibleContext();
    }

    public boolean processKeyBinding(KeyStroke ks, KeyEvent e,
					int condition, boolean pressed) {
		// Delete is reported as handled and never reaches the key bindings.
		if (e.getKeyCode() == KeyEvent.VK_DELETE)
			return true;
      	return super.processKeyBinding(ks, e, condition, pressed);
    }

    public void updateUI() {
		setUI(UIManager.getUI(this));
    }

    public void setVisible(boolean aFlag) {
		if (this.accessRight != null)
					aFlag = aFlag && (this.accessRight.intValue() != 2);
		super.setVisible(aFlag);
    }

  public void setAccessRights(Integer accessRight) {
		this.accessRight = accessRight;
	}

	public Window getDialog() {
		return dialog;
	}
	public void moveCaretAtTheBeginningNoSelectedText(){
		// Moving the caret to 0 and then setting the selection end to 0 leaves no text selected.
		this.editor.moveCaretPosition(0);
		this.editor.setSelectionEnd(0);
	}

	@Override
	public void setComplianceRuleDTO(ComplianceRuleDTO complianceRuleDTO) {
		this.complianceRuleDTO = complianceRuleDTO;
	}

	@Override
	public IContractFields.FIELDS getCompliancyContractField() {
		return compliancyContractField;
	}

	@Override
	public void setCompliancyContractField(IContractFields.FIELDS compliancyContractField) {
		this.compliancyContractField = compliancyContractField;
	}
}
