/*
 * A child grid of the application servers that belong to one cluster, read through
 * getParentObject. Neither getCollection nor actionRefreshGrid fetches rows. Adding opens a
 * chooser of available servers set to the current cluster type, and deleting removes one content
 * record through the application access manager. setClusterType keeps the chooser, the model and
 * the visible columns in step. A physical cluster hides the status column, which otherwise uses a
 * renderer that colours each status and shows its text.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.models.applicationaccess.AppServerClusterDetailsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AppServerClusterDetailsTable extends JABSTablePanel
{
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AppServerCluster_Res");
	/**
	 * The last type given to setClusterType, applied to every chooser that createDataEntryDialog
	 * builds.
	 */
	private int clusterType;
	/**
	 * The most recent chooser, kept so that a later type change reaches it too.
	 */
	private AvailableApplicationServersForAppServerCluster availableAppServer;

	public AppServerClusterDetailsTable(JABSPresentationObjectGeneric parenPresentationObject)
	{
		super(false, 101);
		
		table.addSortCriteria(1,true,true);
		setDelFromDatabase(true);
		setTitle(res.getString("titleAppServerClusterContents"));
		setParentPresentationObject(parenPresentationObject);
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		return null;
	}

	@Override
	public void actionRefreshGrid() {};

	@Override
	public void deleteRecord(long id) throws Exception
	{
		// The record is built from its ID plus the parent cluster. The parent object is cast to
		// AppServerCluster, so it must be one.
		AppServerClusterContent po = new AppServerClusterContent(id);
		po.setAppServerCluster((AppServerCluster)getParentObject());
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericChildDelete(po, AppServerClusterContent.class);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// Each call builds a new chooser and applies the type before returning it, so the chooser
		// starts with the current type.
		availableAppServer = new AvailableApplicationServersForAppServerCluster(getAccessLevel(), this);
		availableAppServer.setClusterType(clusterType);
		return availableAppServer;
	}
	
	@Override
	protected IABSTableModel initTableModel()
	{
		return new AppServerClusterDetailsTableModel();
	}
	
	@Override
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0,130));
		tcm.addColumn(new TableColumn(1,60));
		tcm.addColumn(new TableColumn(2,130));//Status column
		return tcm;
	}
	
	@Override
	public ArrayList getHeaderForPrint()
	{
		ArrayList header = new ArrayList();
		String code = "";
		String desc = "";
		
		AppServerCluster parent = (AppServerCluster)getParentObject();
		if (parent != null)
		{
			code = parent.getCode();
			desc = parent.getDescription();
		}
		header.add(new ABSPrintGridHeaderRow( res.getString("lblAppServerCluster"), code, desc));
		
		return header;
	}
	
	@Override
	protected void configureTable()
	{
		// Only model column 2, the status, gets the colouring renderer.
		table.setCellRenderer(2, new MyColorCellRenderer());
	}
	
	protected void setClusterType(int type)
	{
		clusterType = type;
		if (availableAppServer != null)
		{
			availableAppServer.setClusterType(type);
		}
		// For a physical cluster, the status column is removed from the view. A -1 from
		// convertColumnIndexToView means it is already gone, so repeated calls do not try to
		// remove it again.
		if (clusterType == AppServerCluster.PHYSICAL_AS_CLUSTER)
		{
			if (table.convertColumnIndexToView(2) != -1)
				table.getColumnModel().removeColumn(table.getDataModelColumn(2));
		}
		((AppServerClusterDetailsTableModel)getTableModel()).setClusterType(clusterType);
	}
	
	private class MyColorCellRenderer extends DefaultTableCellRenderer
	{
		private ABSResourceBundle res = ABSResourceBundle.getBundle("AppServerCluster_Res");

		public MyColorCellRenderer()
		{
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			// A null value keeps the table's background and renders as empty text.
			Color color = table.getBackground();
			if (value != null)
			{
				AppServerClusterDetailsTableModel.ApplicationServerStatusRBBtnGroup statusGroup = new AppServerClusterDetailsTableModel.ApplicationServerStatusRBBtnGroup();	
	    		// Values are Integer status codes. Codes 0, 2 and 6 paint red, 5 paints the
	    		// inactive colour, and every other code paints green. The cell then shows the
	    		// code's text from the status button group.
	    		int selValue = ((Integer)value).intValue();
	    		switch (selValue)
				{
					case 0:
					case 2:
						color = ABSStyleProperties.NEW_RED_COLOR;
						break;
					case 6:
						color = ABSStyleProperties.NEW_RED_COLOR;
						break;
					case 5:
						color = ABSSettings.COLOR_INACTIVE;
						break;
					default:
						color = ABSStyleProperties.NEW_GREEN_COLOR;
						break;
				}
				value = statusGroup.getOptionText(((Integer)value).intValue());
			}
			
			// DefaultTableCellRenderer keeps this colour as its unselected background. A selected
			// cell still shows the table's selection colour.
			setBackground(color);
			Component comp =  super.getTableCellRendererComponent( table,value,isSelected,hasFocus,row,col);
			return comp;
		}		
	}
}
