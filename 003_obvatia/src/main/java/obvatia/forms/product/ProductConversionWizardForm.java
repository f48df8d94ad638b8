/*
 * Dialog that collects a source product, a target product, optional sizes, a plant scope and two
 * flags, then starts a product conversion on the application server in a background thread.
 * initializeMainPanel builds the widgets and their listeners, and fillDefaults puts them into
 * their starting state. The resource bundle res is loaded there and is read by the constructor,
 * actionOk and the thread. actionOk validates the input, turns unticked choices into -1 IDs and
 * hands the values to StartProductConversionThread, which reports progress through a callback
 * window and may pass it a result file.
 */
package obvatia.forms.product;

import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.plant.PlantComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ProductConversionWizardForm extends ABSSelectionDialog
{
	ABSResourceBundle res;

	private JABSFaddingLabel lblProductConversion;

	private JLabel lblConvertProduct;

	private JLabel lblIntoProduct;

	private JLabel lblPlant;

	private JABSProductSearchField srfFromProduct;

	private JABSProductSearchField srfIntoProduct;

	private JABSCheckBox cbFromSize;

	private JABSCheckBox cbIntoSize;

	private JABSCheckBox cbAllPlants;

	private JABSCheckBox cbTestRun;

	private JABSCheckBox cbIncludePriceLists;

	private SizeDefinitionComboBox cmbFromSize;

	private SizeDefinitionComboBox cmbIntoSize;

	private PlantComboBox cmbPlant;

	public ProductConversionWizardForm(Frame f)
	{
		super(f);
		// res is assigned only in initializeMainPanel, so that method must have run before this
		// lookup.
		setTitle(res.getString("titleProductConversion"));
	}

	@Override
	public boolean actionOk()
	{
		// -1 marks a value that was not given (no source size, no target size, or all plants);
		// each stays -1 unless its checkbox lets a real ID through.
		long fromSizeID = -1;
		long intoSizeID = -1;
		long plantID = -1;
		boolean includePriceLists = cbIncludePriceLists.isSelected();
		boolean testRun = cbTestRun.isSelected();
		SizeDefinition fromSize;
		SizeDefinition intoSize;
		Product fromProduct = srfFromProduct.getSelectedProduct();
		Product intoProduct = srfIntoProduct.getSelectedProduct();
		fromSize = (SizeDefinition) cmbFromSize.getObjectSelected();
		intoSize = (SizeDefinition) cmbIntoSize.getObjectSelected();
		if (fromProduct == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgSelectFromProd"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (intoProduct == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgSelectIntoProd"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// A size is only required when its checkbox is ticked, and a size that is still selected
		// while the box is unticked is not sent.
		if (cbFromSize.isSelected() && fromSize == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgSelectFromSize"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (cbIntoSize.isSelected() && intoSize == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgSelectIntoSize"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Products of different merchandise types are refused before any ID is read.
		if (fromProduct.getTypeOfMerchandise() != intoProduct.getTypeOfMerchandise())
		{
			JOptionPane.showMessageDialog(this, res.getString("msgCannotConvert"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		long fromProductID = fromProduct.getID();
		long intoProductID = intoProduct.getID();
		if (cbFromSize.isSelected() && fromSize != null)
		{
			fromSizeID = fromSize.getID();
		}
		if (cbIntoSize.isSelected() && intoSize != null)
		{
			intoSizeID = intoSize.getID();
		}
		// When All plants is ticked, or no plant is selected, plantID stays -1 even if the combo
		// still shows a plant.
		Plant plant = (Plant) cmbPlant.getObjectSelected();
		if (!cbAllPlants.isSelected() && plant != null)
		{
			plantID = plant.getID();
		}
		try
		{
			// The button is disabled only while the warning dialog is up; finally re-enables it
			// right after the thread starts, and true is returned without waiting for the
			// conversion to end.
			btnOk.setEnabled(false);
			JOptionPane.showMessageDialog(this, res.getString("msgProcessCanTakeAWhile"), res.getString("msgWarning"),
					JOptionPane.WARNING_MESSAGE);
			// The thread's constructor can throw RemoteException while it sets up the progress
			// callback; the catch reports that and returns false.
			new StartProductConversionThread(fromProductID, intoProductID, fromSizeID, intoSizeID, plantID,
					includePriceLists, testRun).start();
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
			return false;
		}
		finally
		{
			btnOk.setEnabled(true);
		}
		return true;
	}

	@Override
	public void initializeMainPanel() throws Exception
	{
		// The bundle is loaded first because every label below reads its text from it.
		res = ABSResourceBundle.getBundle("ProductConversionWizardForm_Res");
		lblProductConversion = new JABSFaddingLabel();
		lblProductConversion.setText(res.getString("lblProdConversion"));
		btnOk.setText("Convert");
		lblConvertProduct = new JLabel(res.getString("lblConvertProduct"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromProduct.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The size list is only refreshed while the size box is ticked and a product is
				// selected in the search field.
				if (e.getSource().equals(srfFromProduct))
				{
					if (cbFromSize.isSelected() && srfFromProduct.getSelectedProduct() != null)
					{
						cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
					}
				}
			}
		});
		cbFromSize = new JABSCheckBox(res.getString("cbFromSize"));
		cbFromSize.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (e.getSource().equals(cbFromSize))
				{
					// The target size box can only be used while a source size is chosen.
					cbIntoSize.setEnabled(cbFromSize.isSelected());
					// Unticking the source size unticks the target size too, so no target size is sent
					// without a source size.
					if (!cbFromSize.isSelected())
					{
						cbIntoSize.setSelected(false);
						cmbIntoSize.setEnabled(false);
					}
					cmbFromSize.setEnabled(cbFromSize.isSelected());
					Product product = srfFromProduct.getSelectedProduct();
					if (product != null)
					{
						// The size list is reloaded for the selected product whether the box was
						// just ticked or unticked.
						cmbFromSize.refresh(product.getID());
					}
					ArrayList<SizeDefinition> sizes = cmbFromSize.getDataArray();
					// When the product has exactly one size, that size is preselected; with zero
					// or several sizes the selection is left as it was.
					if (sizes.size() == 1)
					{
						cmbFromSize.setDefaultSelectedObject(sizes.get(0));
					}
				}
			}
		});
		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromSize.setNotNull(true);
		lblIntoProduct = new JLabel(res.getString("lblIntoProduct"));
		srfIntoProduct = new JABSProductSearchField();
		srfIntoProduct.setNotNull(true);
		srfIntoProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfIntoProduct.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (e.getSource().equals(srfIntoProduct))
				{
					if (cbIntoSize.isSelected() && srfIntoProduct.getSelectedProduct() != null)
					{
						cmbIntoSize.refresh(srfIntoProduct.getSelectedProduct().getID());
					}
				}
			}
		});
		cbIntoSize = new JABSCheckBox(res.getString("cbIntoSize"));
		cbIntoSize.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Acts only while the box is enabled, that is while a source size is ticked;
				// otherwise it mirrors the source size listener.
				if (e.getSource().equals(cbIntoSize) && cbIntoSize.isEnabled() == true)
				{
					cmbIntoSize.setEnabled(cbIntoSize.isSelected());
					Product product = srfIntoProduct.getSelectedProduct();
					if (product != null)
					{
						cmbIntoSize.refresh(product.getID());
					}
					ArrayList<SizeDefinition> sizes = cmbIntoSize.getDataArray();
					if (sizes.size() == 1)
					{
						cmbIntoSize.setDefaultSelectedObject(sizes.get(0));
					}
				}
			}
		});
		cmbIntoSize = SizeDefinitionComboBox.createComboBox();
		cmbIntoSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbIntoSize.setNotNull(true);
		lblPlant = new JLabel(res.getString("lblPlant"));
		cmbPlant = PlantComboBox.createComboBox(false);
		cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbPlant.setNotNull(true);
		cbAllPlants = new JABSCheckBox(res.getString("cbAllPlants"));
		cbAllPlants.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (e.getSource().equals(cbAllPlants) == true)
				{
					// Unticking "all plants" enables the plant combo and resets it to the current
					// server plant. Ticking it leaves the old selection in place, but actionOk
					// then ignores that selection.
					cmbPlant.setEnabled(!cbAllPlants.isSelected());
					Plant plant = ProxyAppServer.getInstance().getCurrentPlant();
					if (cmbPlant.isEnabled() == true)
					{
						cmbPlant.setDefaultSelectedObject(plant);
						cmbPlant.refreshForSystemUser(plant);
					}
				}
			}
		});
		cbIncludePriceLists = new JABSCheckBox(res.getString("cbIncludePriceLists"));
		cbTestRun = new JABSCheckBox(res.getString("cbTestRun"));
		// Test run starts ticked; the flag goes to the server unchanged.
		cbTestRun.setSelected(true);
		// idx is the grid row, and the idx++ in the last call of each row moves the next pair
		// down. This gives rows 1 to 7: from product, from size, into product, into size, plant,
		// price lists and test run.
		int idx = 1;
		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblConvertProduct, idx, 1);
		mainPanel.addComponent(srfFromProduct, idx++, 2, 2, 1);
		mainPanel.addComponent(cbFromSize, idx, 1);
		mainPanel.addComponent(cmbFromSize, idx++, 2, 2, 1);
		mainPanel.addComponent(lblIntoProduct, idx, 1);
		mainPanel.addComponent(srfIntoProduct, idx++, 2, 2, 1);
		mainPanel.addComponent(cbIntoSize, idx, 1);
		mainPanel.addComponent(cmbIntoSize, idx++, 2, 2, 1);
		mainPanel.addComponent(lblPlant, idx, 1);
		// The plant row has three cells: the combo at column 2 spanning two columns, then the All
		// plants box at column 4, whose call advances the row.
		mainPanel.addComponent(cmbPlant, idx, 2, 2, 1);
		mainPanel.addComponent(cbAllPlants, idx++, 4);
		mainPanel.addComponent(cbIncludePriceLists, idx++, 2);
		mainPanel.addComponent(cbTestRun, idx++, 2);
		// Runs last because it touches widgets created above.
		fillDefaults();
	}

	/**
	 * Starting state: both size boxes are unticked, their combos and the target size box are
	 * disabled, and All plants is ticked with the plant combo disabled. This matches what the
	 * checkbox listeners would set for these values.
	 */
	private void fillDefaults()
	{
		srfFromProduct.setEnabled(true);
		cbFromSize.setSelected(false);
		cmbFromSize.setEnabled(false);
		srfIntoProduct.setEnabled(true);
		cbIntoSize.setEnabled(false);
		cbIntoSize.setSelected(false);
		cmbIntoSize.setEnabled(false);
		cbAllPlants.setSelected(true);
		cmbPlant.setEnabled(false);
	}

	/**
	 * Runs the server call off the caller's thread so the dialog is not blocked. The constructor
	 * runs on the caller's thread, creates the progress window and starts the callback thread
	 * before run begins.
	 */
	private class StartProductConversionThread extends Thread
	{
		/**
		 * The fields are copies of the values taken in actionOk, so later widget changes do not
		 * affect a running conversion.
		 */
		long fromProductID;

		long intoProductID;

		long fromSizeID;

		long intoSizeID;

		long plantID;

		boolean includePriceLists;

		boolean testRun;

		JGenerationProgress progress;

		public StartProductConversionThread(long fromProductID, long intoProductID, long fromSizeID, long intoSizeID,
				long plantID, boolean includePriceLists, boolean testRun) throws RemoteException
		{
			// As a daemon thread, an unfinished conversion does not keep the JVM alive on exit.
			setDaemon(true);
			this.fromProductID = fromProductID;
			this.intoProductID = intoProductID;
			this.fromSizeID = fromSizeID;
			this.intoSizeID = intoSizeID;
			this.plantID = plantID;
			this.includePriceLists = includePriceLists;
			this.testRun = testRun;
			progress = new JGenerationProgress(res.getString("titleProdConvLog"));
			// The callback object is named from this thread's hash code and is shared by the
			// progress window and the callback thread.
			CallbackObject callbackObject = new CallbackObject(Integer.toString(hashCode()));
			progress.setCallbackObject(callbackObject);
			CallbackThread callbackThread = new CallbackThread(progress, callbackObject);
			callbackThread.start();
		}

		@Override
		public void run()
		{
			try
			{
				// The server gets the progress window's callback object along with the IDs, where
				// -1 stands for no size or all plants.
				File fileToSave = ProxyAppServer.getInstance().getProductMgr().convertProduct(
						progress.getCallbackObject(), fromProductID, intoProductID, fromSizeID, intoSizeID, plantID,
						includePriceLists, testRun);
				// A null result means no file; any other file is handed to the progress window.
				if (fileToSave != null)
				{
					progress.setFileToSave(fileToSave);
				}
			}
			catch (Exception e)
			{
				// Failures are reported here, not to actionOk, which has already returned true.
				ExceptionHandler.handle(e);
			}
		}
	}
}
