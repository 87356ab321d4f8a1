/*
 * Binder interface for a pending network response that can be cancelled, polled for cancellation
 * or completion, and waited on with a timeout. Only the receiving stub is given: onTransact reads
 * the arguments for each code, calls the method and writes a no-exception marker followed by the
 * result. Code 1 cancels, 2 asks if cancelled, 3 asks if done and 4 fetches the response.
 */
package network.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import anetwork.channel.aidl.NetworkResponse;

public interface ParcelableFuture
  extends IInterface
{
  NetworkResponse getResponse(long timeout)
    throws RemoteException;

  boolean isCancelled()
    throws RemoteException;

  boolean isDone()
    throws RemoteException;

  boolean cancel(boolean mayInterrupt)
    throws RemoteException;

  public static abstract class ParcelableFutureStub extends Binder
  implements ParcelableFuture
{
  public ParcelableFutureStub()
  {
    attachInterface(this, "anetwork.channel.aidl.ParcelableFuture");
  }

  public IBinder asBinder()
  {
    return this;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    default:
      return super.onTransact(code, data, reply, flags);
    case IBinder.INTERFACE_TRANSACTION:
      reply.writeString("anetwork.channel.aidl.ParcelableFuture");
      return true;
    case 1:
      data.enforceInterface("anetwork.channel.aidl.ParcelableFuture");
      // The interrupt choice arrives as an int, and any non-zero value means true.
      int interruptFlag = data.readInt();
      boolean mayInterrupt = false;
      if (interruptFlag != 0)
        mayInterrupt = true;
      boolean cancelResult = cancel(mayInterrupt);
      reply.writeNoException();
      // Each boolean result is sent as 1 for true and 0 for false.
      int cancelValue = 0;
      if (cancelResult)
        cancelValue = 1;
      reply.writeInt(cancelValue);
      return true;
    case 2:
      data.enforceInterface("anetwork.channel.aidl.ParcelableFuture");
      boolean cancelled = isCancelled();
      reply.writeNoException();
      int cancelledValue = 0;
      if (cancelled)
        cancelledValue = 1;
      reply.writeInt(cancelledValue);
      return true;
    case 3:
      data.enforceInterface("anetwork.channel.aidl.ParcelableFuture");
      boolean done = isDone();
      reply.writeNoException();
      int doneValue = 0;
      if (done)
        doneValue = 1;
      reply.writeInt(doneValue);
      return true;
    // Code 4 falls out of the switch into the response path below; unknown codes have already gone
    // to Binder.
    case 4:
    }
    data.enforceInterface("anetwork.channel.aidl.ParcelableFuture");
    // The timeout is read as a long from the request and passed unchanged to getResponse.
    NetworkResponse response = getResponse(data.readLong());
    reply.writeNoException();
    // A 1 flag is followed by the parcelled response, and a null response writes only 0.
    if (response != null)
    {
      reply.writeInt(1);
      // The return-value flag tells the response it is being written as a method result.
      response.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
      return true;
    }
    reply.writeInt(0);
    return true;
  }
}
}
