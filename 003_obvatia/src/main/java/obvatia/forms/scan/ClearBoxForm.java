/*
 * Shows the bundle sort boxes fetched for this workstation one at a time and lets the user clear
 * the box on display. initializeMainPanel builds the fields and fetches the list once through the
 * scan manager. The previous and next buttons wrap around that list, and setValues copies the box
 * at the current index into the fields and remembers its ID. The clear button sends that ID to the
 * server, removes the entry from the local list and steps back one position.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.BundleSortBox;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ClearBoxForm extends ABSSelectionDialog
{
	private ABSResourceBundle res;

	protected JABSFaddingLabel titleClearBox;

	private JLabel lblCustomer;

	private JABSRedisplayCustomer txtCustomer;

	private JLabel lblProduct;

	private JLabel lblSize;
	
	private JLabel lblNrOfItems;
	
	private JLabel lblBoxNumber;

	private JABSRedisplayField txtProduct;
	
	private JABSRedisplayField txtSize;

	private JABSRedisplayField txtBoxNumber;

	private JABSRedisplayField txtNrOfItems;
	
	private JABSButton btnClear;
	
	private JABSButton btnPrevious;
	
	private JABSButton btnNext;

	/**
	 * ID of the box last shown by setValues. Clearing the fields does not reset it, which is why
	 * actionClearBox checks the index before using it.
	 */
	private long idBundleSortBox;
	
	private ArrayList<BundleSortBox> bundleSortBoxList;
	
	/**
	 * Position in bundleSortBoxList of the box on display; it becomes -1 once the last box has
	 * been cleared.
	 */
	private int currentIndex = 0;
	
	public ClearBoxForm()
	{
		super(MainFrame.getInstance(), false, false, "");
	}

	public ClearBoxForm(Frame frame, boolean showImediately, boolean modal, String title)
	{
		super(frame, true, true, title);

	}

	public boolean actionOk()
	{
		return false;
	}

	/**
	 * Initialize the mainPanel
	 * @throws Exception
	 */
	public void initializeMainPanel() throws Exception
	{
		// res is used here but loaded only in paintSouthPanel, so paintSouthPanel must have run
		// before this method.
		titleFaddingLabel = new JABSFaddingLabel();
		titleFaddingLabel.setText(res.getString("titleClearBox"));

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));

		txtCustomer = new JABSRedisplayCustomer();

		lblProduct = new JLabel(res.getString("lblProduct_Text"));

		txtProduct = new JABSRedisplayField();
		
		lblSize = new JLabel(res.getString("lblSize_Text"));

		txtSize = new JABSRedisplayField();
		
		lblBoxNumber = new JLabel(res.getString("lblBoxNumber_Text"));

		txtBoxNumber = new JABSRedisplayField();

		lblNrOfItems = new JLabel(res.getString("lblNrOfItems_Text"));

		txtNrOfItems = new JABSRedisplayField();
		
		btnPrevious = new JABSButton();
		btnPrevious.setName(res.getString("btnPrevious"));
		btnPrevious.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveLeft.gif"));
		btnPrevious.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionPrevious();
			}
		});	
		
		btnNext = new JABSButton();
		btnNext.setName(res.getString("btnNext"));
		btnNext.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveRight.gif"));
		btnNext.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionNext();
			}
		});	
		
		mainPanel = new ABSGridBagPanel();

		mainPanel.addComponent(lblBoxNumber, 1, 1);
		txtBoxNumber.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		mainPanel.addComponent(btnPrevious, 1, 2);
		mainPanel.addComponent(txtBoxNumber, 1, 3);
		mainPanel.addComponent(btnNext, 1, 4);

		mainPanel.addComponent(lblProduct, 2, 1);
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		mainPanel.addFilledComponent(txtProduct, 2, 2, 3, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblSize, 3, 1);
		txtSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		mainPanel.addFilledComponent(txtSize, 3, 2, 3, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblCustomer, 4, 1);
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		mainPanel.addFilledComponent(txtCustomer, 4, 2, 3, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblNrOfItems, 5, 1);
		txtNrOfItems.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		mainPanel.addComponent(txtNrOfItems, 5, 2);
		
		
		try
		{
			// On failure the list stays null, so navigation and clearing do nothing and the fields
			// stay empty.
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("WORKSTATION_ID", 1, Long.valueOf(ProxyAppServer.getInstance().getWorkstationID()), 
					9);
			bundleSortBoxList = ProxyAppServer.getInstance().getScanMgr().getAllBundleSortBoxes(sc);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		
		// Only a non-empty list is displayed; currentIndex already starts at 0 to match.
		if (bundleSortBoxList != null && bundleSortBoxList.size() > 0)
		setValues(0);
	}

	
	protected void paintSouthPanel()
	{
		southPanel = new JPanel();
		// First load of res in this form; initializeMainPanel depends on it.
		res = ABSResourceBundle.getBundle("BundleSortScan_Res");
		//create the button Clear Box
		btnClear = new JABSButton(res.getString("btnClear"));
		btnClear.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/CancelExport.gif"));
		btnClear.setPreferredSize(new Dimension(120, 35));
		btnClear.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionClearBox();
			}
		});
		southPanel.add(btnClear);
		southPanel.add(btnCancel);
	}
	
	
	private void actionClearBox()
	{
		// Rejects a missing list or an index outside it. This also covers the index of -1 reached
		// after the last box is cleared, when idBundleSortBox still holds the old ID.
		if (bundleSortBoxList == null || currentIndex < 0 || currentIndex >= bundleSortBoxList.size())
		{
			return;
		}
		
		try
		{
			ProxyAppServer.getInstance().getScanMgr().clearBox(idBundleSortBox);
			
			// After removal the previous entry is shown. With three boxes and index 1 cleared,
			// index 0 appears. Clearing index 0 wraps to the new last entry, index 1. Clearing the
			// only box gives index -1 and empty fields.
			bundleSortBoxList.remove(currentIndex);
			
			actionPrevious();
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}
	
	private void actionPrevious()
	{
		if(bundleSortBoxList == null)
		{
			return;
		}
		
		// Wraps from the first entry to the last, so index 0 of 3 becomes 2. On an empty list the
		// index ends at -1.
		currentIndex--;
		
		if (currentIndex<0)
		currentIndex = bundleSortBoxList.size()-1;
		
		setValues(currentIndex);
	}
	
	private void actionNext()
	{
		if(bundleSortBoxList == null)
		{
			return;
		}
		
		// Wraps past the end back to 0, so index 2 of 3 becomes 0. An empty list also lands on 0,
		// which setValues treats as out of range.
		currentIndex++;
		
		if (bundleSortBoxList.size() <= currentIndex)
		currentIndex = 0;
		
		setValues(currentIndex);	
	}

	
	/**
	 * Any index outside the list clears every field instead of throwing; the list itself must not
	 * be null.
	 */
	public void setValues(int i)
	{
				
		// no box at this position: clear the fields
		if (i<0 || i >= bundleSortBoxList.size())
		{
			txtBoxNumber.setText("");
			txtCustomer.setCustomer(null);
			txtProduct.setText("");
			txtSize.setText( "");
			txtNrOfItems.setText("");
			return;
		}
				
		BundleSortBox bsb = bundleSortBoxList.get(i);
		idBundleSortBox = bsb.getID();
		txtCustomer.setCustomer(bsb.getCustomer());
		txtBoxNumber.setText( "" + bsb.getBoxnumber());
		// Product and size each show their code and description together through the two-argument
		// setText.
		txtProduct.setText(bsb.getProduct().getCode(), bsb.getProduct().getDescription());
		txtSize.setText(bsb.getSizedefinition().getCode(), bsb.getSizedefinition().getDescription());
		txtNrOfItems.setText("" + bsb.getNumberOfItems());
	}
}
