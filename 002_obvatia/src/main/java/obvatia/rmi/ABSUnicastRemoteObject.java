package obvatia.rmi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Base of the application's RMI server objects (application server, report server): the object is
 * exported on an anonymous port when it is created.
 */
public abstract class ABSUnicastRemoteObject extends UnicastRemoteObject {

    private static final long serialVersionUID = 1L;

    protected ABSUnicastRemoteObject() throws RemoteException {
        super();
    }
}
