/*
 * Edits one plant turnover group record, which holds a turnover group and a commission percentage
 * for the current business unit's plant. jbInit builds a labelled grid of plant, group and
 * commission fields. mapObjectToScreen and mapScreenToObject copy values between that grid and the
 * PlantTurnoverGroup, and each of them re-reads the current plant first. load, store and create
 * call the billing manager on the app server, and load needs the plant field, which is still null
 * until one of the mapping methods has run.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.PlantTurnoverGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

public final class JPlantTurnoverGroups extends JABSPresentationObject 
{	
	ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
	JLabel lblPlant;
	JABSRedisplayField txtPlant;
	JLabel lblTurnoverGroup;
	TurnoverGroupComboBox cmbTurnoverGroup;
	JLabel lblCommission;
	JABSRealTextField txtCommission;
	Plant plant;
	
	public JPlantTurnoverGroups()
	{
		super();
		setCurrentObject(new PlantTurnoverGroup());
	}
	
	protected void mapObjectToScreen(PersistentObject po)
	{
		PlantTurnoverGroup ptg = (PlantTurnoverGroup) po;
		// The plant is read again from the current business unit on each mapping, and a null plant
		// leaves the plant field showing what it held before.
		plant = ABSSettings.getCurrentBusinessUnit().getPlant();
		if (plant != null)
			txtPlant.setText(plant.getCode(),plant.getName());
			
		cmbTurnoverGroup.setSelectedItem(ptg.getTurnoverGroup());
		txtCommission.setValue(ptg.getCommissionPercentage());
		
		// In mode 2 the group cannot be changed; in other modes it is enabled only when the access
		// level is not 1, otherwise its enabled state stays as it was.
		if (getMode()==2)
		{
			cmbTurnoverGroup.setEnabled(false);
		}
		else
		if (getAccessLevel() != 1)
		{
			cmbTurnoverGroup.setEnabled(true);
		}
	}

	protected void mapScreenToObject(PersistentObject po)
	{
		PlantTurnoverGroup ptg = (PlantTurnoverGroup) po;
		
		plant = ABSSettings.getCurrentBusinessUnit().getPlant();
		ptg.setPlant(plant);
		ptg.setTurnoverGroup((TurnoverGroup)cmbTurnoverGroup.getSelectedItem());
		ptg.setCommissionPercentage(txtCommission.getValue());
	}
	
	/**
	 * Mode 2 starts focus on the commission, since the group combo is disabled in that mode; every
	 * other mode starts on the group.
	 */
	public JComponent getFocusedComponent(int mode)
	{
		switch(mode)
		{
			case 2:
				return txtCommission;
			default:
				return cmbTurnoverGroup;
		}
	}

    /**
     * Loads the Plant Turnover Group with the given id
     */
    public PersistentObject load(long oID) throws Exception
    {
    	return ProxyAppServer.getInstance().getBillingMgr().getPlantTurnoverGroup(plant.getID(),oID) ;
    }

	public void store() throws Exception
	{
    	ProxyAppServer.getInstance().getBillingMgr().updatePlantTurnoverGroup((PlantTurnoverGroup)getCurrentObject()) ;
	}

    public void create() throws Exception
    {
    	PlantTurnoverGroup po = (PlantTurnoverGroup)getCurrentObject();
    	// The id returned by addPlantTurnoverGroup is written back onto the current object so
    	// later calls see the stored record's id.
    	po.setID(ProxyAppServer.getInstance().getBillingMgr().addPlantTurnoverGroup(po)) ;
    }
   	
	public void remove() throws Exception
	{
		// deleting is not supported here
	}
	
	protected void jbInit() 
	{
		lblPlant = new JLabel();
		lblPlant.setText("Plant");
		txtPlant = new JABSRedisplayField();
		txtPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblPlant.setLabelFor(txtPlant);
		
		lblTurnoverGroup = new JLabel();
		lblTurnoverGroup.setText("Turnover Group");
		cmbTurnoverGroup = TurnoverGroupComboBox.createComboBox();
		cmbTurnoverGroup.setNotNull(true);
		cmbTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblTurnoverGroup.setLabelFor(cmbTurnoverGroup);
		
		lblCommission = new JLabel();
		lblCommission.setText("Commission");
		txtCommission = new JABSRealTextField(10,2);
		txtCommission.setNotNull(true);
		txtCommission.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblCommission.setLabelFor(txtCommission);
		
		// Replaces the panel created when the field was initialised, so only this one is added to
		// the form.
		gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblPlant,1,1);
		gridBagPanel.addComponent(txtPlant,1,2,2,1);
		gridBagPanel.addComponent(lblTurnoverGroup,2,1);
		gridBagPanel.addComponent(cmbTurnoverGroup,2,2,2,1);
		gridBagPanel.addComponent(lblCommission,3,1);
		gridBagPanel.addComponent(txtCommission,3,2,1,1);
		// The percent sign sits in column 3 beside the one-column commission field, while the
		// plant and group fields span columns 2 and 3.
		JLabel lblPerc = new JLabel("%");
		gridBagPanel.addComponent(lblPerc,3,3);
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.WEST);		
	}
}
