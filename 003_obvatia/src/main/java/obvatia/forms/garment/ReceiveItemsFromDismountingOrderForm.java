/*
 * Loads a work order chosen in the search field and shows it in the presentation, after checking
 * through the garment manager that no other workstation is processing it. The order shown is
 * passed to updateIssueAtWorkstation with false. lastWorkOrder holds it so that the next Enter,
 * exit or destroy passes it again with true. Save does nothing and returns true. The toolbar gets
 * an exit button first, also bound to Escape.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.WorkOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSExitButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ReceiveItemsFromDismountingOrderForm extends JDataEntryPanel
{
	ABSResourceBundle res 						= ABSResourceBundle.getBundle("WorkOrder_Res");
	JReceiveItemsFromDismountingOrder presentation;
	
	/**
	 * Set on each completed Enter, including to null when another workstation holds the chosen
	 * order. It is never reset by exit, so later calls can pass the same order with true again.
	 */
	protected WorkOrder lastWorkOrder;
	private JABSExitButton btnExit;
	
	public ReceiveItemsFromDismountingOrderForm(Frame ownerFrame)
	{
		this(0, ownerFrame);
	}

	public ReceiveItemsFromDismountingOrderForm(int accessLevel, Frame ownerFrame)
	{
	    super(accessLevel, ownerFrame, "", 0, true);
	   
		toolBar.addButtonsToolBar(getButtonsToolBar());
		// The COM devices panel goes to the east of the title only when the presentation returns
		// one.
		JPanel p = getCOMPanel();
    	if ( p != null )
    		titleLabel.add(p, BorderLayout.EAST);
	}
	
	public JPanel getCOMPanel()
	{
		return ((JReceiveItemsFromDismountingOrder)absPresentationObject).getCOMDevicesPanel();
	}
		
	public void firstModifiableFieldGetFocus() { }

	public PersistentObject getParentObject() 
	{
		return null;
	}
	
	public void firstKeyFieldGetFocus() { }
	
	public boolean actionSave()
	{
		return true;
    }

	public void enableKeyFields() { }
	
	public void enableAllFields()
	{
		super.enableAllFields();
	}
	
	public void clearAllFields()
	{
		super.clearAllFields();
	}
	
	protected JABSPresentationObject createPresentationObject() 
	{
		presentation = new JReceiveItemsFromDismountingOrder();
	
		// Each action event from the work-order search field runs actionEnterPressed; without this
		// listener no order would load.
		presentation.srfWorkOrder.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionEnterPressed();
			}
		});
		
		return presentation;
	}
	
	protected PersistentObject getPersistentObject()
	{
		return null;
	}
		
	public void actionModify() { }

	public void closeComports()
	{
		if ( absPresentationObject != null )
			((JReceiveItemsFromDismountingOrder)absPresentationObject).closeComports();
	}
		
	public void openComports() throws Exception
	{
		if ( absPresentationObject != null )
			((JReceiveItemsFromDismountingOrder)absPresentationObject).openComports();
	}

	/**
	 * Does nothing unless the presentation mode is 3. It fetches the chosen order again by ID
	 * through getWorkOrderForIssue and compares its in-process workstation with this one. For
	 * example, held by workstation 7 while this is 4: an error dialog shows, wo becomes null, the
	 * fields clear and the modifying buttons are disabled.
	 */
	protected void actionEnterPressed() 
	{
		if (presentation.getMode() != 3)
			return;
		
		try
		{
			// Runs before the search field is read, so the previous order is passed with true even
			// when the field is empty and the method returns at the null check.
			if ( lastWorkOrder != null )
				ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(lastWorkOrder, true);
			
			WorkOrder wo = (WorkOrder)presentation.srfWorkOrder.getPersistentObject();
			if (wo == null)
				return;
			wo = (WorkOrder)ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderForIssue(wo.getID());
			Workstation wsProcessing = wo.getInProcessAtWorkStation();
			// A null in-process workstation counts as free; only a different workstation ID blocks
			// the order.
			if ( wsProcessing != null && wsProcessing.getID() != ABSSettings.getWorkstationSettings().getID() )
			{
				JOptionPane.showMessageDialog( this, 
						res.getString("lblWorkOrder_Text") + " " + wo.getWorkOrderNumber() + " " + 
						res.getString("msgWork_order_is21") + " " + wsProcessing.getCode() + " " + wsProcessing.getDescription() + "." +
						res.getString("msgWork_order_is31"), res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);	
				wo = null;
				presentation.getWorkOrderSearchField().requestFocus();
			}
			lastWorkOrder = wo; 
			
			ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(wo, false);
			if ( wo != null )
			{
				presentation.setCurrentObject(wo);
				actionAfterLoad();
			}
			else
			{
				presentation.setCurrentObject(null);
				presentation.clearAllFields();
				disableModifyingButtons();
			}		
		}
		catch (Exception e)
		{
			// A failure in any server call or cast shows the not-found message and clears the
			// fields. lastWorkOrder keeps whatever value it had reached.
			ExceptionHandler.handle(e, res.getString("msgWorkOrder_not_found_"), true);
			presentation.clearAllFields();
		}
	}
	
	protected ArrayList getButtonsToolBar()
	{
		ArrayList toolBarBtns 						= presentation.getToolBarButtons();

		// EXIT BUTTON
		btnExit 									= new JABSExitButton(true);
		btnExit.setTABTraverseable( false );
		btnExit.setVisible( true );
		btnExit.setEnabled( true );
		AbstractAction exitAction = new AbstractAction("exit") 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				actionExit();
			}
		};

		// Releasing Escape anywhere in the focused window runs the action stored under its name
		// "exit", which calls the same actionExit as a click.
		btnExit.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "exit");
		btnExit.getActionMap().put(exitAction.getValue(Action.NAME), exitAction);
		btnExit.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent ae)
            {
            	actionExit();
            }
        });
		
		toolBarBtns.add(0, btnExit);  
		
		return toolBarBtns;	
	}

	public void actionExit()
	{
		presentation.clearAllFields();
		try{
			if ( lastWorkOrder != null )
				ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(lastWorkOrder, true);
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}
	
	/**
	 * If super.actionDestroy returns false, nothing is released and false is returned. A failed
	 * release is reported, but true is still returned.
	 */
	public boolean actionDestroy() 
	{
		if (!super.actionDestroy())
			return false;
		try{
			if ( lastWorkOrder != null )
				ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(lastWorkOrder, true);
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		return true;
	}
}
