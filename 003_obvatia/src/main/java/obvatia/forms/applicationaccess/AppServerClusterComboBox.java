/*
 * A combo box of application server clusters of the functional type, loaded once when
 * createComboBox runs. The constructor is private, so createComboBox is the only way to build one.
 * If the query throws, the exception goes to ExceptionHandler and the model is built with a null
 * list.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class AppServerClusterComboBox extends JABSComboBox
{
	private AppServerClusterComboModel cmbModel;
	
    private AppServerClusterComboBox(AppServerClusterComboModel cmbModel)
    {
        super(cmbModel);
        this.cmbModel = cmbModel;
    }
    
    public static AppServerClusterComboBox createComboBox()
    {
    	ArrayList servers = null;
    	try
		{
	    	SelectionCriteria sc = new SelectionCriteria();
	    	sc.addCondition("TYPE", 1, Integer.valueOf(AppServerCluster.FUNCTIONAL_AS_CLUSTER), 9);
			servers = (ArrayList)ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, AppServerCluster.class);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
    	
    	AppServerClusterComboModel model = new AppServerClusterComboModel(servers);
    	return new AppServerClusterComboBox(model);
    }
}
