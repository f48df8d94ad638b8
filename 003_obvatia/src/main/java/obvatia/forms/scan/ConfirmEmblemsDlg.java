/*
 * Shows a modal dialog listing each requested emblem line with its quantity per garment, type and
 * description, and lets the user tick which ones were done. The constructor builds one checkbox
 * per line, lays out the rows and then blocks in setVisible until the dialog is disposed. The OK
 * handler writes the result by appending the ticked lines to the caller's list, so that list holds
 * the answer once the constructor returns. The all-done checkbox drives every per-line checkbox
 * through itemStateChanged.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * <p>Dialog to confirm which of the requested emblems were done.</p>
 */
public class ConfirmEmblemsDlg extends JDialog implements ActionListener, ItemListener {
    ABSResourceBundle res=ABSResourceBundle.getBundle("IssueNonPoolItem_Res");


    private JABSFaddingLabel titleLabel;
    private JLabel lblQuantity;
    private JLabel lblType;
    private JLabel lblDescription ;
    private JABSOKButton btnOk; 
    private JABSCheckBox[] cbDone ;
    private JABSCheckBox cbAllDone;
    /**
     * Caller-owned list of EmblemTemplateLine; its index i matches cbDone[i] and grid line i+2.
     */
    private ArrayList emblemTemplateLines ;
    /**
     * Caller-owned output list; it is only appended to and never cleared.
     */
    private ArrayList doneEmblemTemplateLines ;
    
    
    public ConfirmEmblemsDlg(Frame parent, ArrayList emblemTemplateLines,ArrayList doneEmblemTemplateLines) {
    super(parent);
    this.emblemTemplateLines = emblemTemplateLines;
    this.doneEmblemTemplateLines  =doneEmblemTemplateLines;

		titleLabel = new JABSFaddingLabel();
    titleLabel.setText(res.getString("titleLabelEmblems_Text"));
    titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
    
    lblQuantity = new JLabel();
    lblQuantity.setText(res.getString("lblQuantity_Text"));
    lblType = new JLabel();
    lblType.setText(res.getString("lblType_Text"));
    lblDescription = new JLabel();
    lblDescription.setText(res.getString("lblDescription_Text"));
    
    // One checkbox per emblem line, in list order, so actionPerformed can map checkbox i back to
    // emblemTemplateLines.get(i).
    cbDone =new  JABSCheckBox[emblemTemplateLines.size()];
    for(int i=0; i < emblemTemplateLines.size() ;i++) {
		  cbDone [i]=new  JABSCheckBox();
		  cbDone [i].setText(res.getString("cbDone_Text"));
		}
    
    cbAllDone = new  JABSCheckBox();
    cbAllDone.setText(res.getString("cbAllDone_Text"));
    cbAllDone.addItemListener(this);
    
    btnOk = new JABSOKButton();
    btnOk.addActionListener(this);
    
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    gridBagPanel.addComponent(lblQuantity, 1, 2);
    gridBagPanel.addComponent(lblType, 1, 3);
    gridBagPanel.addComponent(lblDescription, 1, 4);
    
    
    for (int i=0 ; i < emblemTemplateLines.size() ; i ++) {
		  EmblemTemplateLine etl = (EmblemTemplateLine) emblemTemplateLines.get(i) ;
		  
		  JABSRedisplayField txtQuantity = new JABSRedisplayField();
      txtQuantity.setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
      txtQuantity.setHorizontalAlignment(JABSRedisplayField.RIGHT);
      txtQuantity.setText(""+etl.getQtyPerGarment());
      
      JABSRedisplayField txtType = new JABSRedisplayField();
      txtType.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
      // Only emblem types 1, 2 and 3 get a text; any other value leaves the type field blank.
      switch  (etl.getEmblemType()) {
        case 1 :
          txtType.setText(res.getString(" txtType_Text"));
          break ;
        case 2  :
          txtType.setText(res.getString(" txtType_Text1"));
          break ;
        case 3 :
          txtType.setText(res.getString(" txtType_Text2"));
          break ;
        }
      
      JABSRedisplayField txtDescription = new JABSRedisplayField();
      txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      txtDescription.setText(etl.getTextToDisplay(ABSSettings.getCurrentLanguage()));
      
      gridBagPanel.addComponent(cbDone [i],i+2, 1);
      gridBagPanel.addAnchoredComponent(txtQuantity,i+2, 2,GridBagConstraints.EAST);
      gridBagPanel.addComponent(txtType,i+2, 3);
      gridBagPanel.addComponent(txtDescription,i+2, 4);
		}
    
    gridBagPanel.addComponent(cbAllDone, emblemTemplateLines.size() + 2, 1);
    
    
    JPanel panelButton = new JPanel() ;
		panelButton.add(btnOk);

		getContentPane().add(titleLabel,BorderLayout.NORTH);
		getContentPane().add(gridBagPanel,BorderLayout.CENTER);
		getContentPane().add(panelButton,BorderLayout.SOUTH);
		
		
		setTitle(res.getString("titleLabel_Text"));
		
    // The window close box does nothing, so the dialog can only be closed with OK.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		pack(); 
		setResizable(false);
		setLocationRelativeTo(parent); 
		setModal(true);
		// Because the dialog is modal, this call blocks until dispose() runs in actionPerformed.
		setVisible(true); 

	}
  public void actionPerformed(ActionEvent e) {

			for(int i=0 ; i  < cbDone.length ; i++){ 
        if(  cbDone [i].isSelected ()  ||cbAllDone.isSelected ()  ) {
          doneEmblemTemplateLines .add(emblemTemplateLines.get(i)); 
          }
          
			}
    dispose() ;
	}  
  
  
  /**
   * Ticking all-done selects every per-line checkbox and unticking it clears them all, overriding
   * any single choices made before.
   */
  public void itemStateChanged(ItemEvent e) {
			for(int i=0 ; i < emblemTemplateLines.size() ; i++){ 
			   cbDone [i].setSelected(e.getStateChange() == ItemEvent.SELECTED) ;;
					}
			
		}

		
		
}
