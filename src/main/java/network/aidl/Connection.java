/*
 * Binder interface for one network connection that exposes its response future, status code,
 * protocol, headers and statistics and can cancel it. ConnectionStub is the receiving side:
 * onTransact checks the interface token, calls the matching method and writes a no-exception
 * marker followed by the result. Callers must send the same transaction codes and read the reply
 * fields in the order they are written.
 */
package network.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

import anetwork.channel.statist.StatisticData;

public interface Connection
  extends IInterface
{
  void cancel()
    throws RemoteException;

  StatisticData getStatistics()
    throws RemoteException;

  String getProtocol()
    throws RemoteException;

  int getStatusCode()
    throws RemoteException;

  Map getHeaders()
    throws RemoteException;

  ParcelableFuture getFuture()
    throws RemoteException;

  public static abstract class ConnectionStub extends Binder
  implements Connection
{
    public ConnectionStub()
    {
      attachInterface(this, "anetwork.channel.aidl.Connection");
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Codes map as 1 future, 2 status, 3 protocol, 4 headers, 5 statistics; code 6 leaves the
      // switch and reaches the cancel path below, while unknown codes go to Binder.
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case IBinder.INTERFACE_TRANSACTION:
        reply.writeString("anetwork.channel.aidl.Connection");
        return true;
      case 1:
        data.enforceInterface("anetwork.channel.aidl.Connection");
        ParcelableFuture future = getFuture();
        reply.writeNoException();
        // A null future is sent as a null binder so the other side can tell that no future exists.
        IBinder binder = null;
        if (future != null)
          binder = future.asBinder();
        reply.writeStrongBinder(binder);
        return true;
      case 2:
        data.enforceInterface("anetwork.channel.aidl.Connection");
        int statusCode = getStatusCode();
        reply.writeNoException();
        reply.writeInt(statusCode);
        return true;
      case 3:
        data.enforceInterface("anetwork.channel.aidl.Connection");
        String protocol = getProtocol();
        reply.writeNoException();
        reply.writeString(protocol);
        return true;
      case 4:
        data.enforceInterface("anetwork.channel.aidl.Connection");
        Map headers = getHeaders();
        reply.writeNoException();
        reply.writeMap(headers);
        return true;
      case 5:
        data.enforceInterface("anetwork.channel.aidl.Connection");
        StatisticData statistics = getStatistics();
        reply.writeNoException();
        // A 1 flag precedes the serialized statistics; a 0 alone means none, so readers must check
        // the flag before reading on.
        if (statistics != null)
        {
          reply.writeInt(1);
          reply.writeSerializable(statistics);
          return true;
        }
        reply.writeInt(0);
        return true;
      case 6:
      }
      // Only code 6 gets here; it sends no data back beyond the no-exception marker.
      data.enforceInterface("anetwork.channel.aidl.Connection");
      cancel();
      reply.writeNoException();
      return true;
    }
  }
}
