/*
 * Binds to one vendor's id service and talks to it through raw binder transactions. bind starts
 * the binding. The system's connection callbacks store the binder and pass each outcome to the
 * ServiceConnectionHandler. query sends one transaction and reads a string reply, and release
 * unbinds. bind must come before query and release, because they use the context, descriptor and
 * binder that bind and onServiceConnected set; query needs onServiceConnected to have stored the
 * binder first.
 */
package checks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.deviceidentifier.reader.impl.ServiceConnectionHandler;

/**
 * The ServiceConnection of one binding to a vendor's id service. It reports to its handler.
 */
public final class ServiceConnector implements ServiceConnection {
    public final ServiceConnectionHandler handler;
    public Context context;
    public String descriptor;
    public IBinder binder;

    public ServiceConnector(ServiceConnectionHandler handler) {
        this.handler = handler;
    }

    public void bind(Context context, Intent intent, String descriptor) {
        this.context = context;
        this.descriptor = descriptor;
        // BIND_AUTO_CREATE creates the service if it is not running. A false return means no
        // binding was made, so it becomes an exception instead of a wait for callbacks.
        if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("Binding to " + intent + " was refused");
        }
    }

    /**
     * Calls the interface's transaction n, counted from the first, with the given string
     * arguments, and returns its string reply.
     */
    public String query(int n, String... arguments) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token comes first and the arguments follow in order. For example,
            // transaction 0 with three arguments sends the token and then the three strings.
            data.writeInterfaceToken(descriptor);
            for (String argument : arguments) {
                data.writeString(argument);
            }
            binder.transact(IBinder.FIRST_CALL_TRANSACTION + n, data, reply, 0);
            // readException rethrows any exception the service wrote into the reply, before the
            // string is read.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void release() {
        context.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is stored before the handler is told, so the handler's onConnected can
        // already call query.
        binder = service;
        handler.onConnected(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        handler.onDisconnected();
    }

    @Override
    public void onBindingDied(ComponentName name) {
        handler.onError(new IllegalStateException("Binding to " + name + " died"));
    }

    @Override
    public void onNullBinding(ComponentName name) {
        handler.onError(new IllegalStateException("Null binding from " + name));
    }
}
