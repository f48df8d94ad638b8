/*
 * Shows a modal, touch-sized picker that lists the entries of a collection as large buttons, at
 * most five at a time, with Up and Down moving the visible window by one entry. Each entry button
 * remembers its object and its index in the collection, and scrolling rewrites label, object and
 * index of every button from a new start index. Pressing an entry stores it as the selected object
 * and closes; Cancel closes and keeps whatever selection was preset. Callers read the result with
 * getSelectedObject after the blocking constructor returns.
 */
package obvatia.forms.scan;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.swing.ABSSettings;
import obvatia.ts.ButtonCancel;
import obvatia.ts.ButtonDown;
import obvatia.ts.ButtonUp;
import obvatia.ts.TSSettings;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class DialogMultiReadSelect extends JDialog implements ActionListener
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");

	private IPOCodeMLDescriptionButton[] btnRagReason;
	private ButtonUp btnUp;
	private ButtonDown btnDown;
	private ButtonCancel btnCancel;
	private List<?> collection;
	/**
	 * Number of visible buttons, at most five; noObjects is the full collection size.
	 */
	private int noButtons;
	private int noObjects;
	/**
	 * Preset entry, highlighted by matching code, and replaced by the entry the user presses.
	 */
	private IPOCodeMLDescription selectedObject;
	
	public DialogMultiReadSelect(List<?> collection, String title)
	{
		this(collection, null, title);
	}
	
	public DialogMultiReadSelect(List<?> collection, IPOCodeMLDescription selectedObject, String title)
	{
		this.selectedObject = selectedObject;
		this.collection = collection;
		
		//init form components
		jbInit();

		//populate data in form
		setTitle(title);
		enableDisableButtons();
		setSize(600,400);
		setLocationRelativeTo(null);
		setModal(true);
		// Modal, so the constructor returns only after a choice or Cancel.
		setVisible(true);
	}

	private void jbInit()
	{
		// E.g. eight entries give five buttons showing indexes 0 to 4; two entries give two
		// buttons and leave grid cells empty.
		noButtons = Math.min(5, collection.size()); 
		noObjects = collection.size(); 
		
		//Instantiate buttons according to numbers of elements to choose from
		btnRagReason = new IPOCodeMLDescriptionButton[noButtons];
		for (int i =0; i < noButtons; i++)
		{
			btnRagReason[i] = new IPOCodeMLDescriptionButton();
			
			IPOCodeMLDescription rr = (IPOCodeMLDescription) collection.get(i);
			btnRagReason[i].setFont(TSSettings.BUTTON_BIG_FONT);
			// Label is the code, a space and the description in the current language, or just the
			// code and a space when that description is null.
			btnRagReason[i].setLabel(rr.getCode()+" "+ (rr.getDescription(ABSSettings.getCurrentLanguage())!=null ? rr.getDescription(ABSSettings.getCurrentLanguage()) : ""));
			btnRagReason[i].setPreferredSize(new Dimension(300,45));
			btnRagReason[i].setObject(rr);
			btnRagReason[i].setIndex(i);
			btnRagReason[i].addActionListener(this);
			markSelectedButton(i);
		}
		
		btnUp = new ButtonUp();
		btnUp.addActionListener(this);
		btnDown = new ButtonDown();
		btnDown.addActionListener(this);
		btnCancel = new ButtonCancel();
		btnCancel.addActionListener(this);
		
		// And laying them out 
		JPanel panelRagReasons = new JPanel(new GridLayout(5,1));
		for(int i = 0; i < noButtons; i++)
		{
			panelRagReasons.add(btnRagReason[i]); 
		}
		
		JPanel panelButtons = new JPanel(new GridLayout(5,1));
		panelButtons.add(btnUp);
		panelButtons.add(Box.createVerticalBox());
		panelButtons.add(btnCancel);
		panelButtons.add(Box.createVerticalBox());
		panelButtons.add(btnDown);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelRagReasons, BorderLayout.CENTER);
		getContentPane().add(panelButtons, BorderLayout.EAST);
		
		ImageIcon iconlogo = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/abslogo.png");
		setIconImage(iconlogo.getImage());

	}
	
	private void markSelectedButton(int i)
	{
		// With no preset selection, backgrounds are left unchanged.
		if (this.selectedObject != null)
		{
			// Entries are matched by code, so any entry sharing the preset's code is highlighted.
			if (this.selectedObject.getCode().equals(btnRagReason[i].getObject().getCode()))
			{
				btnRagReason[i].setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
			}
			else 
			{
				// Reset is needed because scrolling reuses buttons that may have been green for
				// another entry.
				btnRagReason[i].setBackground(null);
			}
		}
	}

	private void enableDisableButtons()
	{
		// Up is enabled while the first button does not show index 0, Down while the last does not
		// show the final entry; with eight entries Down turns off once the window shows 3 to 7.
		try{
			// up button
			btnUp.setEnabled(btnRagReason[0].getIndex() > 0);
			// down button
			btnDown.setEnabled(btnRagReason[noButtons - 1].getIndex() < (noObjects - 1));
		}catch(Exception e){	//exception is thrown if noButtons = 0
			// Reached when the collection is empty, so neither direction is offered.
			btnUp.setEnabled(false);
			btnDown.setEnabled(false);
		}
	}
	
	private void actionGoUp()
	{
		// Moves the window one entry up; reached only while Up is enabled, which keeps start at 0
		// or more.
		int start = btnRagReason[0].getIndex() - 1;
		for (int i = 0; i < noButtons; i++)
		{
			IPOCodeMLDescription rr = (IPOCodeMLDescription) collection.get(start + i);
			btnRagReason[i].setLabel(rr.getCode()+" "+ (rr.getDescription(ABSSettings.getCurrentLanguage())!=null ? rr.getDescription(ABSSettings.getCurrentLanguage()) : ""));
			btnRagReason[i].setObject(rr);
			btnRagReason[i].setIndex(i + start);
			markSelectedButton(i);
		}
		enableDisableButtons();
	}

	private void actionGoDown()
	{
		// Moves the window one entry down; Down is enabled only while start plus the button count
		// stays within the collection.
		int start = btnRagReason[0].getIndex() + 1;
		for (int i = 0; i < noButtons; i++)
		{
			IPOCodeMLDescription rr = (IPOCodeMLDescription) collection.get(start + i);
			btnRagReason[i].setLabel(rr.getCode()+" "+ (rr.getDescription(ABSSettings.getCurrentLanguage())!=null ? rr.getDescription(ABSSettings.getCurrentLanguage()) : ""));
			btnRagReason[i].setObject(rr);
			btnRagReason[i].setIndex(i + start);
			markSelectedButton(i);
		}
		enableDisableButtons();
	}

	
	/**
	 * Button that ties an entry representation to an object and its index
	 *
	 */
	private class IPOCodeMLDescriptionButton extends Button
	{
		IPOCodeMLDescription obj;
		int index;
		
		public void setObject(IPOCodeMLDescription obj)
		{
			this.obj = obj;
		}
		
		public IPOCodeMLDescription getObject()
		{
			return obj;
		}
		
		public void setIndex(int i)
		{
			this.index = i;
		}
		
		public int getIndex()
		{
			return index;
		}
	}


	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnCancel)
		{
			// Cancel keeps the preset selection, or null when none was given.
			dispose();
			return;
		}
		
		if (e.getSource() == btnUp)
		{
			actionGoUp();
		}
		if (e.getSource() == btnDown)
		{
			actionGoDown();
		}
		if (e.getSource() instanceof IPOCodeMLDescriptionButton)
		{
			IPOCodeMLDescriptionButton rrb = (IPOCodeMLDescriptionButton) e.getSource();
			// The pressed entry becomes the result returned by getSelectedObject.
			this.selectedObject = rrb.getObject();
			dispose();
		}
	}


	/**
	 * @param selectedObject the selectedObject to set
	 */
	public void setSelectedObject(IPOCodeMLDescription selectedObject)
	{
		this.selectedObject = selectedObject;
	}


	/**
	 * @return the selectedObject
	 */
	public IPOCodeMLDescription getSelectedObject()
	{
		return selectedObject;
	}


	
}
