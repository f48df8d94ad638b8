/*
 * Shows a modal dialog that compares up to three requested modifications of a product with the
 * modifications actually done, one combo box per sequence 1 to 3. The requested ones can be copied
 * into the combos one by one or all at once, and each combo is coloured green when it matches the
 * request and red when it differs. When the plant has the VARIABLESERVICES module, requested
 * modifications left empty are gathered, and the server turns them into an unconfirmed flag with a
 * remark that can be confirmed by checkbox. On OK the caller's uiModifications list is rebuilt
 * from the combos, and isOk and getUIFlagMissingModifications report the outcome once the blocking
 * constructor returns.
 */
package obvatia.forms.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.product.Modification;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemModification;
import obvatia.forms.product.ModificationComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSMoveAllButton;
import obvatia.swing.button.JABSMoveOneButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ConfirmModificationsDlg extends JDialog implements ActionListener,ItemListener   {
    ABSResourceBundle res=ABSResourceBundle.getBundle("IssueNonPoolItem_Res");

  /**
   * Fixed number of modification slots; the modifications array passed in must have at least this
   * many entries.
   */
  private static final int NO_MODIFICATIONS=3;

  private JABSFaddingLabel titleLabel;
  private JLabel   lblRequested;
	private JLabel   lblDone;
	private JABSRedisplayField[] txtModification;
	private JABSMoveOneButton[]  btnSelectOne;
  private JABSMoveAllButton    btnSelectAll;
	private ModificationComboBox[]     cmbModification;
  private long productID;
  private JABSOKButton      btnOk;
  private JABSCancelButton  btnCancel;
  private Modification[] modifications;
  /**
   * Caller-owned list of UniqueItemModification; it seeds the combos and is cleared and refilled
   * on OK.
   */
  private ArrayList uiModifications;
  private boolean ok=false;
  /**
   * Default editor background, kept so a combo can be reset from green or red when it is emptied.
   */
  private Color cmbColor;
  private boolean hasVariableServices=false;
  private JABSCheckBox cbMissingModFlag;
  private JABSRedisplayField txtFlag;
  private JLabel lblRemark;
  private JABSTextArea txtRemark;
  /**
   * Requested modifications that have no done counterpart; after checkFlag runs it holds the list
   * returned by the server.
   */
  ArrayList missingModifications;
  /**
   * Set whenever missingModifications gains an entry, so checkFlag asks the server again only
   * after a change.
   */
  boolean missingModificationsChanged;


  public ConfirmModificationsDlg(Frame parent,
                                 long    productID,
                                 Modification[] modifications,
                                 ArrayList uiModifications) {
		super(parent);
    try{
        // If the module check throws, the error is handled and hasVariableServices stays false, so
        // the missing-flag controls are not built.
        hasVariableServices=ProxyAppServer.getInstance().
                                             hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                       "VARIABLESERVICES");
    } catch (Exception e){
      ExceptionHandler.handle(e);
    }
    this.modifications=modifications;
    this.uiModifications=uiModifications;
    this.productID     =productID;

    setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));

    titleLabel = new JABSFaddingLabel() ;
    titleLabel.setText(res.getString("titleLabel_Confirm"));
    titleLabel.setFont(UIManager.getFont ( "ABSTitleLabel.font" ));

    lblRequested = new JLabel();
    lblRequested.setText(res.getString("lblRequested_Text"));
    lblDone = new JLabel();
    lblDone.setText(res.getString("lblDone_Text"));

    // Index i of these three arrays and of modifications all describe sequence number i+1.
    txtModification = new JABSRedisplayField[NO_MODIFICATIONS] ;
    btnSelectOne=new JABSMoveOneButton[NO_MODIFICATIONS];
		cmbModification=new ModificationComboBox[NO_MODIFICATIONS];
    btnSelectAll=new JABSMoveAllButton(true);
    btnSelectAll.addActionListener(this);

    missingModificationsChanged=false;
    for ( int i = 0; i < NO_MODIFICATIONS; i++ ) {
      txtModification[i] = new JABSRedisplayField();
      // An empty requested slot shows a blank field, and its copy button later sets the combo to
      // null.
      if (modifications[i]==null){
        txtModification[i].setText(null);
      }else{
        DescriptionObject dobj=modifications[i].getDescription(ABSSettings.getCurrentLanguage());
        txtModification[i].setText(modifications[i].getCode(), dobj==null? null : dobj.getDescription());
      }

      btnSelectOne[i]=new JABSMoveOneButton(true);
      btnSelectOne[i].addActionListener(this);

			cmbModification[i] = ModificationComboBox.createComboBox();
			// Each combo is filled with the choices valid for this product at sequence i+1.
			cmbModification[i].refreshFromProduct(productID, i+1);
      cmbColor= cmbModification[i].getEditor().getEditorComponent().getBackground();
      // The listener is added before the initial selection, so setting the saved value already
      // colours the combo through itemStateChanged.
      cmbModification[i].addItemListener(this);
			cmbModification[i].setSelectedItem(getModification(i+1));
      if (hasVariableServices){
        // A slot is counted as missing when something was requested but no done modification was
        // saved for that sequence.
        if (cmbModification[i].getSelectedItem()==null && modifications[i]!=null){
          if (missingModifications==null){
            missingModifications=new ArrayList(3);
          }
          missingModifications.add(modifications[i]);
          missingModificationsChanged=true;
        }
      }
		}
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel() ;
    gridBagPanel.addComponent(lblRequested, 1, 1);
    gridBagPanel.addComponent(lblDone, 1, 3);

    for ( int i = 0; i < NO_MODIFICATIONS; i++ ) {
      txtModification[i].setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      cmbModification[i].setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      gridBagPanel.addComponent(txtModification[i], i+2, 1);
      gridBagPanel.addComponent(btnSelectOne[i],i+2, 2);
      gridBagPanel.addComponent(cmbModification[i], i+2, 3);
		}
    // The select-all button sits in the copy-button column, on the line after the three
    // modification lines.
    gridBagPanel.addComponent(btnSelectAll, 5, 2);

    if (hasVariableServices) {
      if (missingModifications==null){
        // Created even when nothing is missing, so checkFlag and the item listener can always use
        // the list.
        missingModifications=new ArrayList(3);
        }
      cbMissingModFlag = new  JABSCheckBox();
      cbMissingModFlag.setText(res.getString("cbMissingModFlag_Text"));
      // Unticking clears the flag and the remark; ticking again recomputes both from the missing
      // list.
      cbMissingModFlag.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
             if (!cbMissingModFlag.isSelected()) {
                txtFlag.setText("");
                txtRemark.setText("");
              }
              else {
                checkFlag();
              }
        }
      });
      txtFlag = new JABSRedisplayField();
      txtFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      lblRemark = new JLabel();
      lblRemark.setText(res.getString("lblRemark_Text")) ;
      txtRemark= new JABSTextArea(3,30);
      txtRemark.setNoOfChars(80);
      txtRemark.setNotNull(false);
      // The flag line is 6 and the remark line is 7; the post-increments move down one line after
      // each full-width field.
      int i=6;
      gridBagPanel.addComponent(cbMissingModFlag, i, 1);
      gridBagPanel.addComponent(txtFlag, i++, 2, 2, 1);
      gridBagPanel.addComponent(lblRemark, i, 1);
      gridBagPanel.addComponent(txtRemark, i++, 2, 2, 1);
      // Runs once at start, which also enables and ticks the checkbox only if a flag was found.
      checkFlag();
    }

    btnOk = new JABSOKButton();
    btnOk.addActionListener(this);
    btnCancel = new  JABSCancelButton();
    btnCancel.setText(res.getString("btnCancel_Text"));
    btnCancel.addActionListener(this);

    JPanel panelButton = new JPanel() ;
    panelButton.add(btnOk);
    panelButton.add(btnCancel);

		getContentPane().add(titleLabel,BorderLayout.NORTH);
		getContentPane().add(gridBagPanel,BorderLayout.CENTER);
		getContentPane().add(panelButton,BorderLayout.SOUTH);

		pack();
		setTitle(res.getString("titleLabel_Confirm"));
    // The close box does nothing, so only OK or Cancel end the dialog.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setLocationRelativeTo(parent) ;
		setModal(true);
    // Modal, so the constructor returns only after OK or Cancel has disposed the dialog.
    setVisible(true);
}

  /**
   * Returns the saved UniqueItemModification whose sequence number equals seq, or null when the
   * list is null, empty or has no match; when several match, the first one wins.
   */
  public Modification getModification(int seq){
    if (uiModifications==null || uiModifications.size()==0){
      return null;
      }
    Iterator it=uiModifications.iterator();
    while ( it.hasNext() ) {
          UniqueItemModification uim=(UniqueItemModification)it.next();
          if (uim.getSequenceNumber()==seq){
            return uim;
            }
      }
    return null;
  }

  public boolean isOk(){
		return ok;
	}

	/**
	 * OK validates and writes back the result, Cancel closes with ok false, and the copy buttons
	 * copy requested modifications into the combos.
	 */
	public void actionPerformed(ActionEvent e) {

    if (e.getSource() == btnOk) {
			// A duplicate keeps the dialog open with an error message, so ok stays false and
			// uiModifications is left untouched.
			if(foundDuplicates()) {
				JOptionPane.showMessageDialog(this,  res.getString("Modifications_must_be"),
														 res.getString("Error"), JOptionPane.ERROR_MESSAGE) ;
				return  ;
			}
			ok = true ;
			// The caller's list is replaced wholesale, so saved entries whose combo was emptied
			// disappear.
			uiModifications.clear();
			for(int i=0 ; i<NO_MODIFICATIONS ; i++){
				Modification mod=(Modification)cmbModification[i].getSelectedItem();
        if (mod!=null){
          UniqueItemModification uim=new UniqueItemModification(mod.getID());
          // The sequence number is the combo position, not a count; combos A, empty, C give
          // entries with sequences 1 and 3.
          uim.setSequenceNumber((short)(i+1));
          uiModifications.add(uim);
        }
			}
			dispose() ;
		} else if (e.getSource() == btnCancel) {
			ok = false ;
			dispose() ;
		} else if (e.getSource() == btnSelectAll) {
			for(int i=0 ; i < NO_MODIFICATIONS ; i++){
				 // Copying the requested values fires the item listener for each combo, which
				 // recolours them and updates the missing list.
				 cmbModification[i].setSelectedItem(modifications[i]);
			}
    }
    else {
     for(int i=0 ; i < NO_MODIFICATIONS ; i++){
        if (e.getSource()==btnSelectOne[i]) {
        	cmbModification[i].setSelectedItem(modifications[i]);
        }
			}
    }
	} 

	/**
	 * Checks all three pairs of slots; for example selected IDs 5, 5 and empty are reported as
	 * duplicates through the pair (0,1).
	 */
	private boolean foundDuplicates() {
       return modEqual(0,1) || modEqual(0,2) || modEqual(1,2) ;
		}

	/**
	 * Two slots are equal only when both hold a modification with the same ID; an empty slot never
	 * matches anything.
	 */
	private boolean modEqual(int index1, int index2){

    Modification mod1=(Modification)cmbModification[index1].getSelectedItem();
    Modification mod2=(Modification)cmbModification[index2].getSelectedItem();
    if (mod1!=null && mod2!=null){
      return mod1.getID()==mod2.getID();
    }else{
      return false;
    }
	}


  /**
   * On deselect the combo returns to its default colour and may be added to the missing list. On
   * select it turns green when its ID equals the requested one and red otherwise, and the missing
   * list is updated. In both cases the flag is refreshed unless the user has unticked the flag
   * checkbox.
   */
  public void itemStateChanged(ItemEvent e) {
			if(e.getStateChange() == ItemEvent.DESELECTED) {
         for(int i=0 ; i < NO_MODIFICATIONS ; i++){
           if (e.getSource() == cmbModification[i]) {
		          cmbModification[i].getEditor().getEditorComponent().setBackground(cmbColor);
              if (hasVariableServices) {
               // The cbMissingModFlag check keeps events raised during construction, before the
               // flag controls exist, from touching the missing list.
               if (modifications[i]!= null && cbMissingModFlag!=null && cmbModification[i].getSelectedItem()==null
                                         && !missingModifications.contains(modifications[i])){
                 missingModifications.add(modifications[i]);
                 missingModificationsChanged=true;
                 }
                }
            }
          }
         // The flag is recomputed while the checkbox is ticked or disabled; a box the user unticked
         // keeps remark and flag empty.
         if (hasVariableServices) {
           if (cbMissingModFlag!=null) {
             if (cbMissingModFlag.isSelected() || !cbMissingModFlag.isEnabled())  {
               checkFlag();
              }
            }
           }
          // Return early so the deselect event does not also run the colouring below.
          return;
      }
     for(int i=0 ; i < NO_MODIFICATIONS ; i++){
          if (e.getSource() == cmbModification[i]) {
            if (cmbModification[i].getSelectedItem()==null) {
              cmbModification[i].getEditor().getEditorComponent().setBackground(cmbColor);
            }
            else {
              Modification mod1=(Modification)cmbModification[i].getSelectedItem();
              Modification mod2=(Modification)modifications[i];
              // A selection counts as matching only when something was requested for the slot and
              // the IDs are equal; a selection in an empty requested slot is red.
              if (mod2!=null && mod2.getID()==mod1.getID()){
                cmbModification[i].getEditor().getEditorComponent().setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
              }
              else {
                cmbModification[i].getEditor().getEditorComponent().setBackground(ABSStyleProperties.NEW_RED_COLOR);
              }
            }
            if (hasVariableServices) {
               // A requested slot whose combo is now empty is added once; the contains check
               // avoids duplicates when the event repeats.
               if (modifications[i]!= null && cmbModification[i].getSelectedItem()==null
                                         && !missingModifications.contains(modifications[i])){
                 missingModifications.add(modifications[i]);
                 missingModificationsChanged=true;
                 }
               else{ if (cbMissingModFlag!=null) {
                  // Any other case, such as a filled combo, takes the requested modification off
                  // the missing list, though missingModificationsChanged is left as it was.
                  missingModifications.remove(modifications[i]);
                 }
                }
            }
          }
		}
   if (hasVariableServices) {
     if (cbMissingModFlag!=null) {
        if (cbMissingModFlag.isSelected() || !cbMissingModFlag.isEnabled()) {
           checkFlag();
          }
        }
      }
}


    /**
     * Asks the server for the flags of the missing modifications only when the list changed, then
     * picks the flag with the lowest priority value among them. For example, flags with priorities
     * 3 and 1 give the one with 1. The remark joins the descriptions of flagged modifications with
     * newlines and is cut to 60 characters. Finding a flag enables and ticks the checkbox, while
     * finding none disables and unticks it.
     */
    private void checkFlag() {
          try{
             if(missingModificationsChanged) {
                  // The returned list replaces missingModifications, so its entries carry the
                  // unconfirmed flags read below.
                  missingModifications = ProxyAppServer.getInstance().getScanMgr().getModificationFlag(missingModifications);
                }
              Iterator it = missingModifications.iterator();
              Flag flag=null;
              txtRemark.setText("");
              String freeText = txtRemark.getText();
              if (freeText == null ) {
                freeText = "";
               }
              StringBuffer sb = new StringBuffer(freeText);
              boolean b = true;
              while ( it.hasNext() ) {
                Modification mm = (Modification) it.next();
                if (mm.getUnconfirmedFlag() != null){
                  // Lower priority values win; the first flag is taken, and later ones replace it
                  // only when strictly lower.
                  if (flag==null || flag.getPriority() > mm.getUnconfirmedFlag().getPriority()) {
                       flag=mm.getUnconfirmedFlag();
                       }
                 if (mm.getDescription(ABSSettings.getCurrentLanguage()) != null){
                  // b marks the first description, so the newline goes only between entries and
                  // never before the first one.
                  sb.append(freeText).append((!b ? "\n" : "")).append(mm.getDescription(ABSSettings.getCurrentLanguage()));
                  b = false;
                  }
               }
             }
             freeText = sb.toString();
             // Cut to 60 characters even though the text area is set to hold 80.
             if (freeText != null && freeText.length() > 60 ) {
                freeText = freeText.substring(0,60);
               }
             txtRemark.setText(freeText);
             if (flag!=null) {
               txtFlag.setText(flag.getCode()+"|"+flag.getDescription(ABSSettings.getCurrentLanguage()));
              }
             else {
               txtFlag.setText("");
              }
             if( flag==null) {
               cbMissingModFlag.setEnabled(false);
               cbMissingModFlag.setSelected(false);
              }
             else {
               cbMissingModFlag.setEnabled(true);
               cbMissingModFlag.setSelected(true);
              }
             // Reset only after success; if the server call throws, the exception is handled and
             // the next call asks again.
             missingModificationsChanged=false;
            }catch (Exception e){
            ExceptionHandler.handle(e);
           }
       }

   /**
    * Returns null unless variable services are on and the missing-flag checkbox is ticked.
    * Otherwise it builds one UniqueItemFlag for each distinct unconfirmed flag among the missing
    * modifications, dated now and carrying the current remark, so two modifications sharing a flag
    * yield one entry.
    */
   public ArrayList<UniqueItemFlag> getUIFlagMissingModifications() {
		  ArrayList flags=null;
      ArrayList<UniqueItemFlag> uiflags=null;
      if (hasVariableServices && cbMissingModFlag.isSelected()) {
          flags = new ArrayList(3);
          uiflags= new ArrayList<UniqueItemFlag>(3);
          Iterator it = missingModifications.iterator();
          while ( it.hasNext() ) {
               Modification mm = (Modification) it.next();
               if (mm.getUnconfirmedFlag()!=null && !flags.contains(mm.getUnconfirmedFlag())) {
                  flags.add(mm.getUnconfirmedFlag());
                  UniqueItemFlag uif=new UniqueItemFlag(mm.getUnconfirmedFlag(),new Date(System.currentTimeMillis()),txtRemark.getText());
                  // Each new flag is marked with db flag 'I'.
                  uif.setDbFlag('I');
                  uiflags.add(uif);
               }
            }
      }
      return uiflags;
    }

}
