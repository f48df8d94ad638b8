/*
 * Combo box of transaction types from the scan manager, showing each type's ID and a description
 * in the current language. The constructor is private, so instances come from createComboBox(),
 * which loads the types into a new model before wrapping it. refresh() reloads that same model
 * with the given selection criteria. Server errors go to the exception handler, and the model
 * keeps whatever data it held before.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.TransactionType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeMLDescriptionTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class TransactionTypeComboBox extends JABSComboBox
{
		
	private TransactionTypeComboModel transactionCmbModel;

	
	/**
	 * Keeps the model reference so refresh() can replace its data later.
	 */
	private TransactionTypeComboBox(TransactionTypeComboModel transactionCmbModel)
	{
		super(transactionCmbModel);
		this.transactionCmbModel = transactionCmbModel;
		
	}
	
	public static TransactionTypeComboBox createComboBox()
	{
		TransactionTypeComboModel transactionCmbModel = new TransactionTypeComboModel();
		
		try
		{
			// The first load passes no selection criteria.
			ArrayList dataArray = (ArrayList)ProxyAppServer.getInstance().getScanMgr().getAllTransactionTypes(null);
			transactionCmbModel.setDataArray(dataArray);		
		}
		catch (ServerArchipelException ex)
        {
            ExceptionHandler.handle(ex);
        }		
		
		// The box is returned even if loading failed.
		return new TransactionTypeComboBox(transactionCmbModel);
	}
    
    public void refresh(SelectionCriteria sc)
    {
        try
        {
            ArrayList dataArray = (ArrayList)ProxyAppServer.getInstance().getScanMgr().getAllTransactionTypes(sc);
            transactionCmbModel.setDataArray(dataArray);		
        }    
		catch (ServerArchipelException ex)
        {
            ExceptionHandler.handle(ex);
        }		
    }
	
	static class TransactionTypeComboModel extends ABSCodeMLDescriptionTableModel
	{
		public TransactionTypeComboModel()
		{
			super();
		}

		/**
		 * Column 0 is the type ID and column 1 its description.
		 */
		public int getColumnCount()
		{
			return 2;
		}		

		public Object getValueAt( int row, int col)
		{
			TransactionType sc = (TransactionType) getObjectAt( row ); 
			switch( col )
			{
				case 0:
					return sc.getID();
				case 1:
					// Falls back to the factory description when the type has no description for
					// the current language; for example, with no entry for that language, column 1
					// shows getFactoryDescription().
					if(sc.getDescription(ABSSettings.getCurrentLanguage()) == null)
						return sc.getFactoryDescription();
					else
						return sc.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
				// Any other column index yields null.
				default:
					return null;
			}
		}	
	}
}
