/*
 * Defines the binder contract for a speech service, along with a no-op fallback and a receiving
 * stub. Callers get an ISpeakService from Stub.asInterface. It returns the local object when
 * queryLocalInterface finds one, and a SpeakServiceProxy otherwise. On the serving side, a
 * subclass of Stub implements the methods. Stub.onTransact picks a case by transaction code,
 * checks the interface token, reads the arguments in declared order, calls the matching method,
 * and writes the exception header and any result into the reply. Default answers every method with
 * nothing, 0, false or null, and can be registered process-wide through Stub.setDefaultImpl.
 */
package com.elvator.phoneapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface whose methods each map to one transaction code in ISpeakService.Stub. Arguments
 * cross the process boundary in the declared order, so reordering or retyping a parameter changes
 * the wire format for every caller. Every call can throw RemoteException when the other process is
 * gone.
 */
public interface ISpeakService extends IInterface {
	/**
	 * Stub.onTransact reads arg1 as an int, so any nonzero value arrives as true. It sends the
	 * result back as 1 for true and 0 for false.
	 */
	boolean GBool(java.lang.String arg0, boolean arg1) throws RemoteException;
	
	/**
	 * The key string is read first and the int second. The int result follows the exception header
	 * in the reply.
	 */
	int GInt(java.lang.String arg0, int arg1) throws RemoteException;
	
	java.lang.String GString(java.lang.String arg0, java.lang.String arg1) throws RemoteException;
	
	boolean GMemBool(java.lang.String arg0, boolean arg1) throws RemoteException;
	
	int GMemInt(java.lang.String arg0, int arg1) throws RemoteException;
	
	/**
	 * Both strings are read with readString in this order, and the result is written with
	 * writeString. A null result therefore reaches the caller as null rather than as an empty
	 * string.
	 */
	java.lang.String GMemString(java.lang.String arg0, java.lang.String arg1) throws RemoteException;
	
	java.lang.String getBasePackageVersion() throws RemoteException;
	
	int getBasePackageVersionCode() throws RemoteException;
	
	int getRemainSpeakItemCount() throws RemoteException;
	
	java.lang.String getRootNode() throws RemoteException;
	
	java.lang.String getTipString() throws RemoteException;
	
	java.lang.String getTipStringV1() throws RemoteException;
	
	/**
	 * The two strings are read first, then the callback. The callback crosses as a binder
	 * reference taken with readStrongBinder and is rebuilt by
	 * IActionFinishedCallback.Stub.asInterface. The int result is written after the exception
	 * header.
	 */
	int handleSTFuntion(java.lang.String arg0, java.lang.String arg1, IActionFinishedCallback arg2) throws RemoteException;
	
	int initExt() throws RemoteException;
	
	boolean IsEvalVersion() throws RemoteException;
	
	void notifyAccessibilityDataUpdated() throws RemoteException;
	
	/**
	 * arg0 is read as a plain int and handed on unchanged. Nothing in Stub limits its range.
	 */
	void onCommandBySettings(int arg0) throws RemoteException;
	
	void PBool(java.lang.String arg0, boolean arg1) throws RemoteException;
	
	void PInt(java.lang.String arg0, int arg1) throws RemoteException;
	
	void PString(java.lang.String arg0, java.lang.String arg1) throws RemoteException;
	
	void PMemBool(java.lang.String arg0, boolean arg1) throws RemoteException;
	
	void PMemInt(java.lang.String arg0, int arg1) throws RemoteException;
	
	void PMemString(java.lang.String arg0, java.lang.String arg1) throws RemoteException;
	
	void registerCallback(ISpeakServiceCallback arg0) throws RemoteException;
	
	/**
	 * The int is read before the callback binder, which is rebuilt through
	 * IActionFinishedCallback.Stub.asInterface. Swapping the parameter order on one side would
	 * make the int read consume the binder slot.
	 */
	int requestAction(int arg0, IActionFinishedCallback arg1) throws RemoteException;
	
	int requestJsonAction(java.lang.String arg0, IActionFinishedCallback arg1) throws RemoteException;
	
	/**
	 * The string result is written with writeString, so Default's null return and a real null
	 * answer look the same to the caller.
	 */
	java.lang.String requestJsonQuery(java.lang.String arg0, IActionFinishedCallback arg1) throws RemoteException;
	
	void saveToFile() throws RemoteException;
	
	int setKey(int arg0) throws RemoteException;
	
	int setSpeakMode(boolean arg0) throws RemoteException;
	
	/**
	 * Crosses the binder as two ints. The second is turned back into a boolean by testing it
	 * against zero.
	 */
	void SpeakEffect(int arg0, boolean arg1) throws RemoteException;
	
	void SpeakEffectByIndex(java.lang.String arg0, int arg1) throws RemoteException;
	
	/**
	 * Stub.onTransact reads an int, two floats with readFloat, and then an int for the boolean. If
	 * arg1 and arg2 were swapped on only one side, the two floats would exchange values without
	 * any error, because both have the same type.
	 */
	void SpeakEffectWithMoreParameters(int arg0, float arg1, float arg2, boolean arg3) throws RemoteException;
	
	void SpeakNow(java.lang.String arg0) throws RemoteException;
	
	void SpeakNowToEnd(java.lang.String arg0) throws RemoteException;
	
	/**
	 * The callback is rebuilt by ISpeakServiceCallback.Stub.asInterface, so a null binder reaches
	 * the implementation as a null callback.
	 */
	void SpeakNowToEndWithRunnable(java.lang.String arg0, ISpeakServiceCallback arg1) throws RemoteException;
	
	void SpeakNowWithRunnable(java.lang.String arg0, ISpeakServiceCallback arg1) throws RemoteException;
	
	void SpeakNowWithCallback(java.lang.String arg0, ISpeakItemDataCallback arg1) throws RemoteException;
	
	void speakNowNoInterruptCurrent(java.lang.String text) throws RemoteException;
	
	void speakSample(int pos, java.lang.String text) throws RemoteException;
	
	void clearRemainSpeakItems() throws RemoteException;
	
	void stopCurrentReading() throws RemoteException;
	
	void stopIndependent(int type, int data) throws RemoteException;
	
	/**
	 * Arguments are read as int, string, int and then the callback binder. The callback is rebuilt
	 * with ISpeakCallback.Stub.asInterface rather than the ISpeakServiceCallback stub used by the
	 * SpeakNow variants. The int result follows the exception header.
	 */
	int speak(int listenerId, java.lang.String text, int queueMode, ISpeakCallback callback) throws RemoteException;
	
	/**
	 * Four strings are read in declared order, then afterCmdId as an int. The boolean result
	 * travels back as 1 or 0.
	 */
	boolean findNodeAndPerformAction(String imgName, String text, String indexStr,
			String cmdFilter, int afterCmdId) throws RemoteException;
	
	/**
	 * The wire order alternates types: string, int, string, int, string, string, int, int.
	 * Stub.onTransact reads exactly this sequence, so inserting or moving a parameter shifts every
	 * value after it.
	 */
	boolean findNodeByParentAndPerformAction(String afterCmd, int cmdCount,
			String parentFilter, int after_ms, String indexStr, String lastExpect,
			int searchMethod, int maxTryCount) throws RemoteException;
	
	/**
	 * infoType is passed through as an int. The string result can be null, which writeString and
	 * readString carry as null.
	 */
	String getDeviceInfo(int infoType) throws RemoteException;
	
	/**
	 * Asks the speech host to play the DTMF key sound for c. The char crosses the binder as an int.
	 */
	void playDtmfEffect(char c) throws RemoteException;

	/**
	 * Fallback whose every method ignores its arguments. Each value-returning method gives 0,
	 * false or null, so a caller that falls back to it gets the same values a freshly zeroed reply
	 * would hold.
	 */
	public static class Default implements ISpeakService {

		@Override
		public void SpeakNow(String arg0) {

		}

		@Override
		public void SpeakNowToEnd(String arg0) {

		}

		@Override
		public void SpeakNowToEndWithRunnable(String arg0, ISpeakServiceCallback arg1) {

		}

		@Override
		public void clearRemainSpeakItems() {

		}

		@Override
		public int getRemainSpeakItemCount() {
			// A caller cannot tell this 0 apart from a real empty count returned by the service.
			return 0;
		}

		@Override
		public int setSpeakMode(boolean arg0) {
			return 0;
		}

		@Override
		public String getTipString() {
			return null;
		}

		@Override
		public String getTipStringV1() {
			return null;
		}

		@Override
		public boolean IsEvalVersion() {
			// Returning false here means a fallback call looks the same as a real false answer.
			return false;
		}

		@Override
		public void onCommandBySettings(int arg0) {

		}

		@Override
		public void saveToFile() {

		}

		@Override
		public void registerCallback(ISpeakServiceCallback arg0) {

		}

		@Override
		public String getBasePackageVersion() {
			return null;
		}

		@Override
		public int GInt(String arg0, int arg1) {
			return 0;
		}

		@Override
		public boolean GBool(String arg0, boolean arg1) {
			return false;
		}

		@Override
		public String GString(String arg0, String arg1) {
			return null;
		}

		@Override
		public void PInt(String arg0, int arg1) {

		}

		@Override
		public void PBool(String arg0, boolean arg1) {

		}

		@Override
		public void PString(String arg0, String arg1) {

		}

		@Override
		public int GMemInt(String arg0, int arg1) {
			return 0;
		}

		@Override
		public boolean GMemBool(String arg0, boolean arg1) {
			return false;
		}

		@Override
		public String GMemString(String arg0, String arg1) {
			return null;
		}

		@Override
		public void PMemInt(String arg0, int arg1) {

		}

		@Override
		public void PMemBool(String arg0, boolean arg1) {

		}

		@Override
		public void PMemString(String arg0, String arg1) {

		}

		@Override
		public IBinder asBinder() {
			// Returns no binder, so this object cannot be sent to another process. It only serves
			// in-process, for example as the fallback given to ISpeakService.Stub.setDefaultImpl.
			return null;
		}

		@Override
		public int setKey(int arg0) {
			return 0;
		}

		@Override
		public int initExt() {
			return 0;
		}

		@Override
		public void notifyAccessibilityDataUpdated() {

		}

		@Override
		public void SpeakNowWithCallback(String arg0, ISpeakItemDataCallback arg1) {

		}

		@Override
		public void SpeakNowWithRunnable(String arg0, ISpeakServiceCallback arg1) {

		}

		@Override
		public void SpeakEffect(int arg0, boolean arg1) {

		}

		@Override
		public void SpeakEffectByIndex(String arg0, int arg1) {

		}

		@Override
		public void SpeakEffectWithMoreParameters(int arg0, float arg1, float arg2, boolean arg3) {

		}

		@Override
		public void speakNowNoInterruptCurrent(String arg0) {

		}

		@Override
		public String getRootNode() {
			return null;
		}

		@Override
		public void speakSample(int arg0, String arg1) {

		}

		@Override
		public int getBasePackageVersionCode() {
			return 0;
		}

		@Override
		public void stopCurrentReading() {

		}

		@Override
		public int speak(int arg0, String arg1, int arg2, ISpeakCallback arg3) {
			// Gives 0 without using the callback, so arg3 is never called when this fallback
			// serves the request.
			return 0;
		}

		@Override
		public void stopIndependent(int arg0, int arg1) {

		}

		@Override
		public int requestAction(int arg0, IActionFinishedCallback arg1) {
			return 0;
		}

		@Override
		public boolean findNodeAndPerformAction(String arg0, String arg1, String arg2, String arg3, int arg4) {
			return false;
		}

		@Override
		public boolean findNodeByParentAndPerformAction(String arg0, int arg1, String arg2, int arg3, String arg4, String arg5,
				int arg6, int arg7) {
			return false;
		}

		@Override
		public int requestJsonAction(String arg0, IActionFinishedCallback arg1) {
			return 0;
		}

		@Override
		public String getDeviceInfo(int arg0) {
			return null;
		}

		@Override
		public String requestJsonQuery(String arg0, IActionFinishedCallback arg1) {
			return null;
		}

		@Override
		public int handleSTFuntion(String arg0, String arg1, IActionFinishedCallback arg2) {
			return 0;
		}

		@Override
		public void playDtmfEffect(char arg0) {
			
		}

	}

	/**
	 * Server-side base class. A subclass supplies the ISpeakService methods, and the binder
	 * framework delivers incoming calls to onTransact, which decodes them and calls those methods
	 * on this same object.
	 */
	public static abstract class Stub extends Binder implements ISpeakService
	{
	    private static final java.lang.String DESCRIPTOR = "com.elvator.phoneapp.ISpeakService";

	    /**
	     * Construct the stub and attach it to the interface.
	     */
	    public Stub()
	    {
	        // Registers this object under DESCRIPTOR. As a result, queryLocalInterface on it
	        // returns the object itself, which is what lets asInterface skip the proxy within one
	        // process.
	        this.attachInterface(this, DESCRIPTOR);
	    }

	    /**
	     * Cast an IBinder object into an com.elvator.phoneapp.ISpeakService interface,
	     * generating a proxy if needed.
	     */
	    public static ISpeakService asInterface(IBinder obj)
	    {
	        // A null binder yields null instead of a proxy, so callers must check the result
	        // before use.
	        if ((obj==null)) {
	            return null;
	        }
	        // Only an object registered under the same descriptor counts as local; any other
	        // binder, including one from another process, falls through to the proxy.
	        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
	        if (((iin!=null)&&(iin instanceof ISpeakService))) {
	            // Calls on the returned object are plain Java calls with no parceling, so
	            // arguments are not copied across a process boundary here.
	            return ((ISpeakService)iin);
	        }
	        // A new proxy is made on each call for a non-local binder; repeated calls return
	        // distinct wrapper objects around the same IBinder.
	        return new SpeakServiceProxy(obj);
	    }

	    @Override
		public IBinder asBinder()
	    {
	        return this;
	    }

	    /**
	     * The fallback is kept in a static field on SpeakServiceProxy, so there is one per
	     * process, shared by every proxy.
	     */
	    public static ISpeakService getDefaultImpl() {
			return SpeakServiceProxy.defaultImpl;
		}

		/**
		 * Only the first non-null implementation is kept. For example, setDefaultImpl(a) returns
		 * true, a following setDefaultImpl(b) returns false with a still stored, and
		 * setDefaultImpl(null) always returns false.
		 */
		public static boolean setDefaultImpl(ISpeakService impl) {
			if (SpeakServiceProxy.defaultImpl == null && impl != null) {
				SpeakServiceProxy.defaultImpl = impl;
				return true;
			}
			return false;
		}

		/**
		 * Each case checks the interface token first, then reads arguments in exactly the order
		 * the interface declares them, calls the method on this object and writes the reply. Any
		 * exception thrown by the method propagates out of onTransact rather than being written
		 * into the reply by this code.
		 */
		@Override
	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	    {
	        java.lang.String descriptor = DESCRIPTOR;
	        switch (code)
	        {
	            // Answers a descriptor query without enforceInterface, because this request
	            // carries no interface token.
	            case INTERFACE_TRANSACTION:
	            {
	                reply.writeString(descriptor);
	                return true;
	            }
	            case TRANSACTION_SpeakNow:
	            {
	                // enforceInterface throws SecurityException when the incoming token is not
	                // this descriptor, so a Parcel meant for another interface never reaches
	                // SpeakNow.
	                data.enforceInterface(descriptor);
					SpeakNow(data.readString());
	                // The reply layout is the exception header followed by any result. Writing a
	                // result before this header would make the reader take the result for the
	                // header.
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_SpeakNowToEnd:
	            {
	                data.enforceInterface(descriptor);
					SpeakNowToEnd(data.readString());
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_SpeakNowToEndWithRunnable:
	            {
	                data.enforceInterface(descriptor);
	                java.lang.String _arg0;
	                _arg0 = data.readString();
	                ISpeakServiceCallback _arg1;
	                // readStrongBinder returns the callback reference.
	                // ISpeakServiceCallback.Stub.asInterface turns null into null and a foreign
	                // binder into a SpeakServiceCallbackProxy.
	                _arg1 = ISpeakServiceCallback.Stub.asInterface(data.readStrongBinder());
					SpeakNowToEndWithRunnable(_arg0, _arg1);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_clearRemainSpeakItems:
	            {
	                data.enforceInterface(descriptor);
					clearRemainSpeakItems();
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_getRemainSpeakItemCount:
	            {
	                data.enforceInterface(descriptor);
					// The method runs before anything is written to reply, so a throw leaves the
					// reply without a header or result from this case.
					int _result = getRemainSpeakItemCount();
	                reply.writeNoException();
	                reply.writeInt(_result);
	                return true;
	            }
	            case TRANSACTION_setSpeakMode:
	            {
	                data.enforceInterface(descriptor);
	                boolean _arg0;
	                // Booleans arrive as ints. Comparing with zero maps 0 to false and any other
	                // value, such as 1 or -1, to true.
	                _arg0 =(0!=data.readInt());
					int _result = setSpeakMode(_arg0);
	                reply.writeNoException();
	                reply.writeInt(_result);
	                return true;
	            }
	            case TRANSACTION_getTipString:
	            {
	                data.enforceInterface(descriptor);
					java.lang.String _result = getTipString();
	                reply.writeNoException();
	                reply.writeString(_result);
	                return true;
	            }
	            case TRANSACTION_getTipStringV1:
	            {
	                data.enforceInterface(descriptor);
					java.lang.String _result = getTipStringV1();
	                reply.writeNoException();
	                reply.writeString(_result);
	                return true;
	            }
	            case TRANSACTION_IsEvalVersion:
	            {
	                data.enforceInterface(descriptor);
					boolean _result = IsEvalVersion();
	                reply.writeNoException();
	                // The boolean result is encoded as 1 for true and 0 for false, matching how
	                // arguments are decoded above.
	                reply.writeInt((_result?1:0));
	                return true;
	            }
	            case TRANSACTION_getBasePackageVersion:
	            {
	                data.enforceInterface(descriptor);
					java.lang.String _result = getBasePackageVersion();
	                reply.writeNoException();
	                reply.writeString(_result);
	                return true;
	            }
	            case TRANSACTION_GInt:
	            {
	                data.enforceInterface(descriptor);
	                java.lang.String _arg0;
	                _arg0 = data.readString();
	                int _arg1;
	                _arg1 = data.readInt();
					int _result = GInt(_arg0, _arg1);
	                reply.writeNoException();
	                reply.writeInt(_result);
	                return true;
	            }
	            case TRANSACTION_GBool:
	            {
	                data.enforceInterface(descriptor);
	                java.lang.String _arg0;
	                _arg0 = data.readString();
	                boolean _arg1;
	                _arg1 =(0!=data.readInt());
					boolean _result = GBool(_arg0, _arg1);
	                reply.writeNoException();
	                reply.writeInt((_result?1:0));
	                return true;
	            }
	            case TRANSACTION_GString:
	            {
	                data.enforceInterface(descriptor);
	                java.lang.String _arg0;
	                _arg0 = data.readString();
	                java.lang.String _arg1;
	                _arg1 = data.readString();
					java.lang.String _result = GString(_arg0, _arg1);
	                reply.writeNoException();
	                reply.writeString(_result);
	                return true;
	            }
	            case TRANSACTION_PInt:
	            {
	                data.enforceInterface(descriptor);
	                java.lang.String _arg0;
	                _arg0 = data.readString();
	                int _arg1;
	                _arg1 = data.readInt();
					PInt(_arg0, _arg1);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_PBool:
	            {
	                data.enforceInterface(descriptor);
	                java.lang.String _arg0;
	                _arg0 = data.readString();
	                boolean _arg1;
	                _arg1 =(0!=data.readInt());
					PBool(_arg0, _arg1);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_PString:
	            {
	                data.enforceInterface(descriptor);
	                java.lang.String _arg0;
	                _arg0 = data.readString();
	                java.lang.String _arg1;
	                _arg1 = data.readString();
					PString(_arg0, _arg1);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_saveToFile:
	            {
	                data.enforceInterface(descriptor);
					saveToFile();
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_registerCallback:
	            {
	                data.enforceInterface(descriptor);
	                ISpeakServiceCallback _arg0;
	                // The registered callback comes in as a binder reference. Whatever
	                // registerCallback stores is that rebuilt object, or null when a null binder
	                // was sent.
	                _arg0 = ISpeakServiceCallback.Stub.asInterface(data.readStrongBinder());
					registerCallback(_arg0);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_GMemInt:
	            {
	                data.enforceInterface(descriptor);
	                java.lang.String _arg0;
	                _arg0 = data.readString();
	                int _arg1;
	                _arg1 = data.readInt();
					int _result = GMemInt(_arg0, _arg1);
	                reply.writeNoException();
	                reply.writeInt(_result);
	                return true;
	            }
	            case TRANSACTION_GMemBool:
	            {
	                data.enforceInterface(descriptor);
	                java.lang.String _arg0;
	                _arg0 = data.readString();
	                boolean _arg1;
	                _arg1 =(0!=data.readInt());
					boolean _result = GMemBool(_arg0, _arg1);
	                reply.writeNoException();
	                reply.writeInt((_result?1:0));
	                return true;
	            }
	            case TRANSACTION_GMemString:
	            {
	                data.enforceInterface(descriptor);
	                java.lang.String _arg0;
	                _arg0 = data.readString();
	                java.lang.String _arg1;
	                _arg1 = data.readString();
					java.lang.String _result = GMemString(_arg0, _arg1);
	                reply.writeNoException();
	                reply.writeString(_result);
	                return true;
	            }
	            case TRANSACTION_PMemInt:
	            {
	                data.enforceInterface(descriptor);
	                java.lang.String _arg0;
	                _arg0 = data.readString();
	                int _arg1;
	                _arg1 = data.readInt();
					PMemInt(_arg0, _arg1);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_PMemBool:
	            {
	                data.enforceInterface(descriptor);
	                java.lang.String _arg0;
	                _arg0 = data.readString();
	                boolean _arg1;
	                _arg1 =(0!=data.readInt());
					PMemBool(_arg0, _arg1);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_PMemString:
	            {
	                data.enforceInterface(descriptor);
	                java.lang.String _arg0;
	                _arg0 = data.readString();
	                java.lang.String _arg1;
	                _arg1 = data.readString();
					PMemString(_arg0, _arg1);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_setKey:
	            {
	                data.enforceInterface(descriptor);
	                int _arg0;
	                _arg0 = data.readInt();
					int _result = setKey(_arg0);
	                reply.writeNoException();
	                reply.writeInt(_result);
	                return true;
	            }
	            case TRANSACTION_initExt:
	            {
	                data.enforceInterface(descriptor);
					int _result = initExt();
	                reply.writeNoException();
	                reply.writeInt(_result);
	                return true;
	            }
	            case TRANSACTION_notifyAccessibilityDataUpdated:
	            {
	                data.enforceInterface(descriptor);
					notifyAccessibilityDataUpdated();
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_SpeakNowWithCallback:
	            {
	                data.enforceInterface(descriptor);
	                java.lang.String _arg0;
	                _arg0 = data.readString();
	                ISpeakItemDataCallback _arg1;
	                // Uses ISpeakItemDataCallback.Stub, unlike the cases that take an
	                // ISpeakServiceCallback. Mixing up the two would attach the wrong interface.
	                _arg1 = ISpeakItemDataCallback.Stub.asInterface(data.readStrongBinder());
					SpeakNowWithCallback(_arg0, _arg1);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_SpeakNowWithRunnable:
	            {
	                data.enforceInterface(descriptor);
	                java.lang.String _arg0;
	                _arg0 = data.readString();
	                ISpeakServiceCallback _arg1;
	                _arg1 = ISpeakServiceCallback.Stub.asInterface(data.readStrongBinder());
					SpeakNowWithRunnable(_arg0, _arg1);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_SpeakEffect:
	            {
	                data.enforceInterface(descriptor);
	                int _arg0;
	                _arg0 = data.readInt();
	                boolean _arg1;
	                _arg1 =(0!=data.readInt());
					SpeakEffect(_arg0, _arg1);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_SpeakEffectByIndex:
	            {
	                data.enforceInterface(descriptor);
	                java.lang.String _arg0;
	                _arg0 = data.readString();
	                int _arg1;
	                _arg1 = data.readInt();
					SpeakEffectByIndex(_arg0, _arg1);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_SpeakEffectWithMoreParameters:
	            {
	                data.enforceInterface(descriptor);
	                int _arg0;
	                _arg0 = data.readInt();
	                float _arg1;
	                // Two floats follow the leading int and are read in order, so the first
	                // readFloat fills arg1 and the second fills arg2.
	                _arg1 = data.readFloat();
	                float _arg2;
	                _arg2 = data.readFloat();
	                boolean _arg3;
	                // The last argument is the boolean, read after both floats.
	                _arg3 =(0!=data.readInt());
					SpeakEffectWithMoreParameters(_arg0, _arg1, _arg2, _arg3);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_speakNowNoInterruptCurrent:
	            {
	                data.enforceInterface(descriptor);
	                java.lang.String _arg0;
	                _arg0 = data.readString();
					speakNowNoInterruptCurrent(_arg0);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_getRootNode:
	            {
	                data.enforceInterface(descriptor);
					java.lang.String _result = getRootNode();
	                reply.writeNoException();
	                reply.writeString(_result);
	                return true;
	            }
	            case TRANSACTION_speakSample:
	            {
	                data.enforceInterface(descriptor);
	                int _arg0;
	                _arg0 = data.readInt();
	                java.lang.String _arg1;
	                _arg1 = data.readString();
					speakSample(_arg0, _arg1);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_getBasePackageVersionCode:
	            {
	                data.enforceInterface(descriptor);
					int _result = getBasePackageVersionCode();
	                reply.writeNoException();
	                reply.writeInt(_result);
	                return true;
	            }
	            case TRANSACTION_stopCurrentReading:
	            {
	                data.enforceInterface(descriptor);
					stopCurrentReading();
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_onCommandBySettings:
	            {
	                data.enforceInterface(descriptor);
	                int _arg0;
	                _arg0 = data.readInt();
					onCommandBySettings(_arg0);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_speak:
	            {
	                data.enforceInterface(descriptor);
	                int _arg0;
	                _arg0 = data.readInt();
	                java.lang.String _arg1;
	                _arg1 = data.readString();
	                int _arg2;
	                _arg2 = data.readInt();
	                ISpeakCallback _arg3;
	                // The callback for speak goes through ISpeakCallback.Stub, matching the
	                // declared ISpeakCallback parameter type.
	                _arg3 = ISpeakCallback.Stub.asInterface(data.readStrongBinder());
					int _result = speak(_arg0, _arg1, _arg2, _arg3);
	                reply.writeNoException();
	                reply.writeInt(_result);
	                return true;
	            }
	            case TRANSACTION_stopIndependent:
	            {
	                data.enforceInterface(descriptor);
	                int _arg0;
	                _arg0 = data.readInt();
	                int _arg1;
	                _arg1 = data.readInt();
					stopIndependent(_arg0, _arg1);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_requestAction:
	            {
	                data.enforceInterface(descriptor);
	                int _arg0;
	                _arg0 = data.readInt();
	                IActionFinishedCallback _arg1;
	                // The callback is read after the int, following the declared parameter order
	                // of requestAction.
	                _arg1 = IActionFinishedCallback.Stub.asInterface(data.readStrongBinder());
	                int _result = requestAction(_arg0, _arg1);
	                reply.writeNoException();
	                reply.writeInt(_result);
	                return true;
	            }
	            case TRANSACTION_findNodeAndPerformAction:
	            {
	            	data.enforceInterface(descriptor);
	            	java.lang.String _arg0;
	            	_arg0 = data.readString();
	            	java.lang.String _arg1;
	            	_arg1 = data.readString();
	            	java.lang.String _arg2;
	            	_arg2 = data.readString();
	            	java.lang.String _arg3;
	            	_arg3 = data.readString();
	            	int _arg4; 
	            	_arg4 = data.readInt();
	            	// All five arguments are fully read before the call, so the method sees
	            	// exactly the values sent in order.
	            	boolean _result = findNodeAndPerformAction(_arg0,_arg1,_arg2,_arg3,_arg4);
	            	reply.writeNoException();
	            	reply.writeInt(_result ? 1 : 0);
	            	return true;
	            }
	            case TRANSACTION_findNodeByParentAndPerformAction:
	            {
	            	data.enforceInterface(descriptor);
	            	java.lang.String _arg0;
	            	_arg0 = data.readString();
	            	int _arg1;
	            	_arg1 = data.readInt();
	            	java.lang.String _arg2;
	            	_arg2 = data.readString();
	            	int _arg3;
	            	_arg3 = data.readInt();
	            	java.lang.String _arg4;
	            	_arg4 = data.readString();
	            	java.lang.String _arg5;
	            	_arg5 = data.readString();
	            	int _arg6;
	            	_arg6 = data.readInt();
	            	int _arg7;
	            	_arg7 = data.readInt();
	            	// Eight values are read in the same alternating order the interface declares.
	            	// For example, the second read is the int cmdCount and the fourth is the int
	            	// after_ms.
	            	boolean _result = findNodeByParentAndPerformAction(_arg0,_arg1,_arg2,_arg3,_arg4,_arg5,_arg6,_arg7);
	            	reply.writeNoException();
	            	reply.writeInt(_result ? 1 : 0);
	            	return true;
	            }
	            case TRANSACTION_requestJsonAction:
	            {
	            	data.enforceInterface(descriptor);
	            	java.lang.String _arg0;
	            	_arg0 = data.readString();
	            	IActionFinishedCallback _arg1;
	            	_arg1 = IActionFinishedCallback.Stub.asInterface(data.readStrongBinder());
	            	// The int result is written after the exception header, like every other
	            	// int-returning case.
	            	int _result = requestJsonAction(_arg0, _arg1);
	            	reply.writeNoException();
	            	reply.writeInt(_result);
	            	return true;
	            }
	            case TRANSACTION_getDeviceInfo:
	            {
	            	data.enforceInterface(descriptor);
	            	int _arg0;
	            	_arg0 = data.readInt();
	            	java.lang.String _result = getDeviceInfo(_arg0);
	            	reply.writeNoException();
	            	reply.writeString(_result); 
	            	return true;
	            }
	            case TRANSACTION_requestJsonQuery:
	            {
	            	data.enforceInterface(descriptor);
	            	java.lang.String _arg0;
	            	_arg0 = data.readString();
	            	IActionFinishedCallback _arg1;
	            	_arg1 = IActionFinishedCallback.Stub.asInterface(data.readStrongBinder());
	            	java.lang.String _result = requestJsonQuery(_arg0, _arg1);
	            	reply.writeNoException();
	            	reply.writeString(_result);
	            	return true; 
	            }	            
	            case TRANSACTION_handleSTFuntion:
	            {
	            	data.enforceInterface(descriptor);
	            	java.lang.String _arg0;
	            	_arg0 = data.readString();
	            	java.lang.String _arg1;
	            	_arg1 = data.readString();
	            	IActionFinishedCallback _arg2;
	            	_arg2 = IActionFinishedCallback.Stub.asInterface(data.readStrongBinder());
	            	int _result = handleSTFuntion(_arg0,_arg1,_arg2);
	            	reply.writeNoException();
	            	reply.writeInt(_result);
	            	return true;
	            }
	            case TRANSACTION_playDtmfEffect:
	            {
	            	data.enforceInterface(descriptor);
	            	// The char was written as an int and is narrowed back here.
	            	char _arg0;
	            	// Only the low 16 bits survive the cast. For example, an int of 0x10041
	            	// becomes the char 0x0041.
	            	_arg0 = (char) data.readInt();
	            	playDtmfEffect(_arg0);
	            	reply.writeNoException();
	            	return true;
	            }
	        }
	        // Any code not matched above, including one higher than 48, goes to Binder.onTransact.
	        return super.onTransact(code, data, reply, flags);
	    }

	    /**
	     * Codes run from 1 to 48 without gaps, and each one selects one case in onTransact. Both
	     * ends of the binder must use the same numbers, so renumbering breaks callers built
	     * against the old values.
	     */
	    static final int TRANSACTION_SpeakNow = 1;
	    static final int TRANSACTION_SpeakNowToEnd = 2;
	    static final int TRANSACTION_SpeakNowToEndWithRunnable = 3;
	    static final int TRANSACTION_clearRemainSpeakItems = 4;
	    static final int TRANSACTION_getRemainSpeakItemCount = 5;
	    static final int TRANSACTION_setSpeakMode = 6;
	    static final int TRANSACTION_getTipString = 7;
	    static final int TRANSACTION_getTipStringV1 = 8;
	    static final int TRANSACTION_IsEvalVersion = 9;
	    static final int TRANSACTION_getBasePackageVersion = 10;
	    static final int TRANSACTION_GInt = 11;
	    static final int TRANSACTION_GBool = 12;
	    static final int TRANSACTION_GString = 13;
	    static final int TRANSACTION_PInt = 14;
	    static final int TRANSACTION_PBool = 15;
	    static final int TRANSACTION_PString = 16;
	    static final int TRANSACTION_saveToFile = 17;
	    static final int TRANSACTION_registerCallback = 18;
	    static final int TRANSACTION_GMemInt = 19;
	    static final int TRANSACTION_GMemBool = 20;
	    static final int TRANSACTION_GMemString = 21;
	    static final int TRANSACTION_PMemInt = 22;
	    static final int TRANSACTION_PMemBool = 23;
	    static final int TRANSACTION_PMemString = 24;
	    static final int TRANSACTION_setKey = 25;
	    static final int TRANSACTION_initExt = 26;
	    static final int TRANSACTION_notifyAccessibilityDataUpdated = 27;
	    static final int TRANSACTION_SpeakNowWithCallback = 28;
	    static final int TRANSACTION_SpeakNowWithRunnable = 29;
	    static final int TRANSACTION_SpeakEffect = 30;
	    static final int TRANSACTION_SpeakEffectByIndex = 31;
	    static final int TRANSACTION_SpeakEffectWithMoreParameters = 32;
	    static final int TRANSACTION_speakNowNoInterruptCurrent = 33;
	    static final int TRANSACTION_getRootNode = 34;
	    static final int TRANSACTION_speakSample = 35;
	    static final int TRANSACTION_getBasePackageVersionCode = 36;
	    static final int TRANSACTION_stopCurrentReading = 37;
	    static final int TRANSACTION_onCommandBySettings = 38;
	    static final int TRANSACTION_speak = 39;
	    static final int TRANSACTION_stopIndependent = 40;
	    static final int TRANSACTION_requestAction = 41;
	    static final int TRANSACTION_findNodeAndPerformAction = 42;
	    static final int TRANSACTION_findNodeByParentAndPerformAction = 43;
	    static final int TRANSACTION_requestJsonAction = 44;
	    static final int TRANSACTION_getDeviceInfo = 45;
	    static final int TRANSACTION_requestJsonQuery = 46;
	    static final int TRANSACTION_handleSTFuntion = 47;
	    /**
	     * Highest code in use; a new method would take 49.
	     */
	    static final int TRANSACTION_playDtmfEffect = 48;
	}
}
