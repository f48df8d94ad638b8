package obvatia.forms.garment;

import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

/**
 * The products of a stock room, laundry and customer owned, whose default supplier is defined per
 * product size: the inquiry form showing JDefineSuppliersPerStockroom.
 */
public class DefineSuppliersPerStockroomForm extends InquiryStockQuantitiesForm
{
	public DefineSuppliersPerStockroomForm(Frame f)
	{
		this(0, f);
	}
	public DefineSuppliersPerStockroomForm(int accessType, Frame f)
	{
		super(accessType, f);
		setTitle(ABSResourceBundle.getBundle("InquiryStockQuantity_Res").getString("titleDefineSuppliersPerStockroom"));
	}
	protected JInquiryStockQuantities newPresentation()
	{
		return new JDefineSuppliersPerStockroom();
	}
	public JABSTablePanel getTableToExport()
	{
		JDefineSuppliersPerStockroom define = (JDefineSuppliersPerStockroom) presentation;
		if(define.mainPanel.getSelectedIndex()==0) return define.laundryOwnedStockTable1;
		else return define.customerOwnedStockTable1;
	}
}
