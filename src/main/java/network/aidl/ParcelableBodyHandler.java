/*
 * Binder interface for pulling a response body in chunks: read fills a buffer and returns an int,
 * and isReady reports a flag. The stub answers incoming transactions, asInterface picks the local
 * object or a proxy, and the proxy packs the same fields in the same order on the calling side.
 * Both sides must agree on the interface token and on codes 1 and 2.
 */
package network.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ParcelableBodyHandler
  extends IInterface
{
  int read(byte[] buffer)
    throws RemoteException;

  boolean isReady()
    throws RemoteException;

  public static abstract class ParcelableBodyHandlerStub extends Binder
  implements ParcelableBodyHandler
{
  public ParcelableBodyHandlerStub()
  {
    attachInterface(this, "anetwork.channel.aidl.ParcelableBodyHandler");
  }

  public IBinder asBinder()
  {
    return this;
  }

  /**
   * Codes 1 read and 2 isReady, answered in the order the proxy below reads them.
   */
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    default:
      return super.onTransact(code, data, reply, flags);
    case IBinder.INTERFACE_TRANSACTION:
      reply.writeString("anetwork.channel.aidl.ParcelableBodyHandler");
      return true;
    case 1:
      data.enforceInterface("anetwork.channel.aidl.ParcelableBodyHandler");
      // The stub gets its own copy of the caller's array, so whatever read writes into it has to
      // be sent back in the reply.
      byte[] buffer = data.createByteArray();
      int result = read(buffer);
      reply.writeNoException();
      reply.writeInt(result);
      reply.writeByteArray(buffer);
      return true;
    case 2:
      data.enforceInterface("anetwork.channel.aidl.ParcelableBodyHandler");
      boolean ready = isReady();
      reply.writeNoException();
      // The boolean crosses the binder as an int, 1 for true and 0 for false.
      reply.writeInt(ready ? 1 : 0);
      return true;
    }
  }

  /**
   * A null binder gives null; a binder from this process returns the local object so calls skip
   * parceling, and any other binder gets wrapped in a proxy.
   */
  public static ParcelableBodyHandler asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface localInterface = binder.queryLocalInterface("anetwork.channel.aidl.ParcelableBodyHandler");
    if ((localInterface != null) && ((localInterface instanceof ParcelableBodyHandler)))
      return (ParcelableBodyHandler)localInterface;
    return new ParcelableBodyHandlerProxy(binder);
  }

  public static class ParcelableBodyHandlerProxy
  implements ParcelableBodyHandler
{
  public IBinder remote;

  public ParcelableBodyHandlerProxy(IBinder binder)
  {
    remote = binder;
  }

  public int read(byte[] buffer)
    throws RemoteException
  {
    // Both parcels come from the shared pool and are returned in the finally block even when the
    // transaction throws.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("anetwork.channel.aidl.ParcelableBodyHandler");
      // The whole buffer is sent out, so its length sets how much the other side may fill.
      data.writeByteArray(buffer);
      remote.transact(1, data, reply, 0);
      // A remote exception is rethrown here before any result field is read.
      reply.readException();
      int result = reply.readInt();
      // The returned bytes are copied into the caller's array, which must have the same length as
      // the one sent or Parcel throws.
      reply.readByteArray(buffer);
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public boolean isReady()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("anetwork.channel.aidl.ParcelableBodyHandler");
      remote.transact(2, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      // Any non-zero value counts as ready.
      return result != 0;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public IBinder asBinder()
  {
    return remote;
  }
}
}
}
