/*
 * Defines a Binder callback through which a remote player reports its play state and its current
 * item. A caller in another process gets a Proxy that packs each call into a Parcel and sends it
 * one-way; the receiving side subclasses Stub, whose onTransact unpacks the arguments and calls
 * the abstract methods. Both sides must agree on the descriptor, the transaction codes and the
 * order in which arguments are written and read. For a caller in the same process, asInterface
 * hands back the local object and no marshalling takes place.
 */
package cn.soltetro.manager;

public interface IRemotePlayServiceCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements
            IRemotePlayServiceCallback {
        /**
         * The Proxy writes this token into every call and onTransact checks it with
         * enforceInterface, so the string must be identical on both sides.
         */
        private static final java.lang.String DESCRIPTOR = "cn.soltetro.manager.IRemotePlayServiceCallback";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering the object under DESCRIPTOR lets queryLocalInterface on this binder
            // return it to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * cn.soltetro.manager.IRemotePlayServiceCallback interface,
         * generating a proxy if needed.
         */
        public static cn.soltetro.manager.IRemotePlayServiceCallback asInterface(
                android.os.IBinder obj) {
            // A null binder gives a null interface rather than a Proxy wrapping null.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj
                    .queryLocalInterface(DESCRIPTOR);
            // In the same process the stub itself is returned, so calls run directly on it without
            // any Parcel.
            if (((iin != null) && (iin instanceof cn.soltetro.manager.IRemotePlayServiceCallback))) {
                return ((cn.soltetro.manager.IRemotePlayServiceCallback) iin);
            }
            // Otherwise the binder belongs to another process and each call must be marshalled
            // through a Proxy.
            return new cn.soltetro.manager.IRemotePlayServiceCallback.Stub.Proxy(
                    obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query so the remote side can check which
                    // interface it reached.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_playStateChanged: {
                    // The reads must mirror the Proxy's writes exactly: mode, then state, then
                    // duration, each as an int.
                    data.enforceInterface(DESCRIPTOR);
                    final int _arg0 = data.readInt();
                    final int _arg1 = data.readInt();
                    final int _arg2 = data.readInt();
                    this.playStateChanged(_arg0, _arg1, _arg2);
                    // Nothing is written to reply, because the Proxy sends these calls one-way and
                    // passes no reply parcel.
                    return true;
                }
                case TRANSACTION_playInfoChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _arg0 = data.readInt();
                    final java.lang.String _arg1 = data.readString();
                    this.playInfoChanged(_arg0, _arg1);
                    return true;
                }
            }
            // Unknown codes go to the Binder default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements
                cn.soltetro.manager.IRemotePlayServiceCallback {
            /**
             * Binder of the other process; every call is sent to it.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void playStateChanged(int playerMode, int playState,
                    int duration) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    // The interface token goes first, then the arguments in the order the stub
                    // reads them.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerMode);
                    _data.writeInt(playState);
                    _data.writeInt(duration);
                    // With FLAG_ONEWAY, transact returns without waiting for the receiver, and
                    // errors thrown on that side are not passed back to the caller.
                    mRemote.transact(Stub.TRANSACTION_playStateChanged, _data,
                            null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public void playInfoChanged(int playerMode, java.lang.String id)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerMode);
                    _data.writeString(id);
                    mRemote.transact(Stub.TRANSACTION_playInfoChanged, _data,
                            null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION; a peer numbered differently would run the
         * wrong method.
         */
        static final int TRANSACTION_playStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_playInfoChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void playStateChanged(int playerMode, int playState, int duration)
            throws android.os.RemoteException;

    public void playInfoChanged(int playerMode, java.lang.String id)
            throws android.os.RemoteException;
}
