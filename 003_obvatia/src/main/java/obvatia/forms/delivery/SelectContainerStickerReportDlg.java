/*
 * A modal dialog that asks for a number of containers (colli) within a min to max range, 1 to 99
 * by default, and records which button closed it. Afterwards the caller reads getSelectedAction,
 * which is ACTION_OK, ACTION_OK_AND_PRINT or ACTION_CANCEL, and getSelectedNoOfColi.
 * isFromMaintainDeliveryNote returns false here. When it returns true, the layout gains a warning
 * icon and extra labels, the fading title label is removed, and the south panel gets an
 * OK-and-print button. Both OK buttons validate the spin value and store it before the dialog
 * closes.
 */
package obvatia.forms.delivery;

import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSSpinField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class SelectContainerStickerReportDlg extends ABSSelectionDialog
{
	public static final int ACTION_OK = 1;
	public static final int ACTION_OK_AND_PRINT = 2;
	public static final int ACTION_CANCEL = 3;
	/**
	 * These are the default bounds of the accepted range; setMinMaxValues replaces them and passes
	 * them on to the spin field.
	 */
	private int min = 1;
	private int max = 99;
	ABSResourceBundle res;
	/**
	 * After a plain cancel this is set to -1, meaning no count was chosen.
	 */
	private int noOfContainers = 1;
	private int action;
	
	private String addText;
	
	private JABSButton btnOkAndPrint;
	private JLabel lblAdditional;
	private JLabel lblAdditional2;
	private JLabel lblNoOfColi;
	private JABSSpinField sfNoOfColi;

    private JOptionPane pane;
    protected PropertyChangeListener propertyChangeListener;

	
	public SelectContainerStickerReportDlg()
	{
		this(MainFrame.getInstance(),0);
	}
	
	public SelectContainerStickerReportDlg(Frame f, int noOfContainers)
	{
		super(f, false);
		setLocationRelativeTo(f);
		setMinMaxValues(min, max);
		// A count outside the range falls back to min; for example, the no-argument constructor
		// passes 0, so the field starts at 1.
		int i = (min<=noOfContainers && noOfContainers<=max) ? noOfContainers : min;
		this.noOfContainers = i;
		// The spin field may not exist yet at this point; initializeMainPanel also applies
		// noOfContainers when it builds the field.
		if (sfNoOfColi != null)
			sfNoOfColi.setIntValue(i);
		setTitle(res.getString("titleDlg"));		
		setModal(true);
	}

	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// Focus goes to the count field on every setVisible call, whether it shows or hides the
		// dialog.
		sfNoOfColi.grabFocus();
	}
	
	public void initializeMainPanel() throws Exception
	{
		res = ABSResourceBundle.getBundle("SelectContainerStickerReportDlg_Res");
		
		lblNoOfColi = new JLabel();
		lblNoOfColi.setText(isFromMaintainDeliveryNote() ? res.getString("lblColli") : res.getString("lblNoOfColi_Text"));
		
		sfNoOfColi = new JABSSpinField();
		sfNoOfColi.setMinMaxValues(min, max);
		
		lblNoOfColi.setLabelFor(sfNoOfColi);
		
		mainPanel = new ABSGridBagPanel();
		int idx = 1;
		// In the delivery-note layout, row 1 holds the warning icon and the additional text, and
		// row 2 holds the count field between its label and the per-delivery-note suffix. The
		// plain layout puts just the label and the field in row 1.
		if (isFromMaintainDeliveryNote())
		{
			JLabel l = new JLabel(" ", UIManager.getIcon("OptionPane.warningIcon"),SwingConstants.CENTER);
			mainPanel.addFilledComponent(l, idx, 1, 1, 2,1);
						
			lblAdditional = new JLabel();
			lblAdditional.setText(getTextForAdditionalLabel());
			lblAdditional2 = new JLabel();
			lblAdditional2.setText(res.getString("lblPerDeliveryNote"));
			mainPanel.addComponent(lblAdditional, idx, 2, 3, 1);
			idx++;
			mainPanel.addComponent(lblNoOfColi, idx, 2);
			mainPanel.addComponent(sfNoOfColi, idx, 3, 1, 1);
			mainPanel.addComponent(lblAdditional2, idx, 4, 1, 1);
			idx++;
		}
		else
		{
			mainPanel.addComponent(lblNoOfColi, idx, 1);
			mainPanel.addComponent(sfNoOfColi, idx, 2, 1, 1);
			idx++;
		}
		
		// A count of zero or less starts the field at min.
		if (noOfContainers>0)
			sfNoOfColi.setIntValue(noOfContainers);
		else
			sfNoOfColi.setIntValue(min);
	}
	
	public void setTitle(String title)
	{
		super.setTitle(title);
		
		// In the delivery-note variant the fading title label is taken off the content pane after
		// the title is set.
		if (isFromMaintainDeliveryNote())
			this.getContentPane().remove(titleFaddingLabel);
	}
	
	protected void paintSouthPanel() 
	{	
		boolean b = isFromMaintainDeliveryNote();
		if (!b)
			super.paintSouthPanel();
		else
		{
			ABSResourceBundle res2 = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res");
			
			btnOkAndPrint = new JABSButton(false);
			btnOkAndPrint.setText(res2.getString("OK_Print"));
			btnOkAndPrint.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Okplus.gif"));
			btnOkAndPrint.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						actionOkAndPrintPressed();
					}	
				});
			btnOkAndPrint.setPreferredSize(new Dimension(120, 35));
			
			southPanel = new JPanel();
			southPanel.add(btnOk);
			southPanel.add(btnOkAndPrint);
			southPanel.add(btnCancel);
		}
	}

	private boolean checkColliFilled()
	{
		// Only values from min to max inclusive are accepted. For example, 100 with the default
		// range shows the error and returns false, so both OK handlers stop before storing the
		// value.
		if(sfNoOfColi.getIntValue()<min || sfNoOfColi.getIntValue()>max)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgNoOfColi"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	public boolean actionOkAndPrintPressed()
	{
		if (!checkColliFilled())
			return false;
		
		action = ACTION_OK_AND_PRINT;
		noOfContainers = sfNoOfColi.getIntValue();
		
		// The dialog closes through the base cancel, not this class's actionCancel, so action
		// stays ACTION_OK_AND_PRINT and the count is not reset to -1.
		super.actionCancel();
		
		return true;
	}
	
	public boolean actionOk()
	{
		if (!checkColliFilled())
			return false;
		
		noOfContainers = sfNoOfColi.getIntValue();
		action = ACTION_OK;
		
		// In the delivery-note variant the dialog closes itself through the base cancel and
		// returns false. Otherwise it returns true to the base dialog.
		if (isFromMaintainDeliveryNote())
		{
			super.actionCancel();
			return false;
		}
		else
			return true;
	}
	
	public int getSelectedNoOfColi()
	{
		return noOfContainers;
	}
	
	public void actionCancel()
	{
		action = ACTION_CANCEL;
		// Only the plain variant resets the count to -1 on cancel; the delivery-note variant keeps
		// the last stored value.
		if (!isFromMaintainDeliveryNote())
			noOfContainers = -1;
		super.actionCancel();
	}
	
	public int getSelectedAction()
	{
		return action;
	}

	protected boolean isFromMaintainDeliveryNote()
	{
		return false;
	}
	
	public void dispose()
	{
		pane = null;
		super.dispose();
	}
	
	public String getTextForAdditionalLabel()
	{
		return addText;
	}
	
	public void setTextForAdditionalLabel(String s)
	{
		addText = s;
		// lblAdditional is created only in the delivery-note layout, so this setter needs that
		// variant.
		lblAdditional.setText(addText);
	}
	
	public void setMinMaxValues(int min, int max)
	{
		// The spin field's range is updated together with the bounds that checkColliFilled checks
		// against.
		sfNoOfColi.setMinMaxValues(min, max);
		this.min = min;
		this.max = max;
	}

}
