/*
 * Hosts a GenerateLabelsPresentation inside a data-entry panel that has no persistent object or
 * parent object of its own. jbInit puts a title label above the presentation, and
 * createPresentationObject keeps that presentation in a field. enableKeyFields then asks it to
 * prepare its configuration, and closeComports asks it to close its ports. The other data-entry
 * hooks do nothing or return null or false.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class GenerateLabelsForm extends JDataEntryPanel{
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GenerateLabels_Res");
    GenerateLabelsPresentation presentation;
    
    
	public GenerateLabelsForm(Frame f){
		// Delegates with access type 0.
		this(0, f);
	}


    public GenerateLabelsForm(int accessType, Frame f){
        super(accessType,f,"",false);
        setTitle(res.getString("title_GenerateLabelsForm"));  
    }

	public void firstModifiableFieldGetFocus(){}
	
	@Override
	public PersistentObject getParentObject(){
		return null;
	}

	public void firstKeyFieldGetFocus(){
	}

	protected void actionEnterPressed(){}

	public void enableKeyFields(){
        // Generate the configuration and create the ID code fields
        presentation.prepareConfiguration(titleLabel);
	}


	public boolean actionOpen(int rowIndex, JABSTable table,PersistentObject absBusinessObject){
		return false;
	}

    protected JABSPresentationObject createPresentationObject(){
        // Keeping the reference lets enableKeyFields and closeComports reach the presentation, so
        // both need jbInit to have called this method first.
        presentation=new GenerateLabelsPresentation();
		presentation.setParentPresentationObject(this);
		return presentation;
    }

	protected PersistentObject getPersistentObject(){
		return null;
	}

	public void enableAllFields(){}

	protected void jbInit(){
		panel = new JPanel();
        panel.setLayout(new BorderLayout());
        titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
        panel.add(titleLabel, BorderLayout.NORTH );
		
		JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());
        centerPanel2.setLayout(new BorderLayout());
		absPresentationObject=createPresentationObject();
		absPresentationObject.setParentPresentationObject(this);
        centerPanel2.add(absPresentationObject,BorderLayout.CENTER);
        centerPanel.add(centerPanel2);
        panel.add(centerPanel, BorderLayout.CENTER);
		// The preferred size is fixed at 690 by 500 pixels before the panel becomes the viewport
		// view.
		panel.setPreferredSize(new java.awt.Dimension(690,500));

		getViewport().setView(panel);
	}

	public void actionModify(){
        super.actionModify();
	}
    
    @Override
    public void closeComports()
    {
        presentation.closeComPorts();
    }
	
}
