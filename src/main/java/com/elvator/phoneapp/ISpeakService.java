package com.elvator.phoneapp;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface whose methods each map to one transaction code in ISpeakService$Stub. Arguments
 * cross the process boundary in the declared order, so reordering or retyping a parameter changes
 * the wire format for every caller. Every call can throw RemoteException when the other process is
 * gone.
 */
public interface ISpeakService extends IInterface {
	boolean GBool(java.lang.String arg0, boolean arg1) throws RemoteException;
	
	int GInt(java.lang.String arg0, int arg1) throws RemoteException;
	
	java.lang.String GString(java.lang.String arg0, java.lang.String arg1) throws RemoteException;
	
	boolean GMemBool(java.lang.String arg0, boolean arg1) throws RemoteException;
	
	int GMemInt(java.lang.String arg0, int arg1) throws RemoteException;
	
	java.lang.String GMemString(java.lang.String arg0, java.lang.String arg1) throws RemoteException;
	
	java.lang.String getBasePackageVersion() throws RemoteException;
	
	int getBasePackageVersionCode() throws RemoteException;
	
	int getRemainSpeakItemCount() throws RemoteException;
	
	java.lang.String getRootNode() throws RemoteException;
	
	java.lang.String getTipString() throws RemoteException;
	
	java.lang.String getTipStringV1() throws RemoteException;
	
	/**
	 * The callback may arrive as null on the service side, because a null binder in the Parcel is
	 * turned back into null rather than a proxy.
	 */
	int handleSTFuntion(java.lang.String arg0, java.lang.String arg1, IActionFinishedCallback arg2) throws RemoteException;
	
	int initExt() throws RemoteException;
	
	boolean IsEvalVersion() throws RemoteException;
	
	void notifyAccessibilityDataUpdated() throws RemoteException;
	
	void onCommandBySettings(int arg0) throws RemoteException;
	
	void PBool(java.lang.String arg0, boolean arg1) throws RemoteException;
	
	void PInt(java.lang.String arg0, int arg1) throws RemoteException;
	
	void PString(java.lang.String arg0, java.lang.String arg1) throws RemoteException;
	
	void PMemBool(java.lang.String arg0, boolean arg1) throws RemoteException;
	
	void PMemInt(java.lang.String arg0, int arg1) throws RemoteException;
	
	void PMemString(java.lang.String arg0, java.lang.String arg1) throws RemoteException;
	
	void registerCallback(ISpeakServiceCallback arg0) throws RemoteException;
	
	int requestAction(int arg0, IActionFinishedCallback arg1) throws RemoteException;
	
	int requestJsonAction(java.lang.String arg0, IActionFinishedCallback arg1) throws RemoteException;
	
	java.lang.String requestJsonQuery(java.lang.String arg0, IActionFinishedCallback arg1) throws RemoteException;
	
	void saveToFile() throws RemoteException;
	
	int setKey(int arg0) throws RemoteException;
	
	int setSpeakMode(boolean arg0) throws RemoteException;
	
	void SpeakEffect(int arg0, boolean arg1) throws RemoteException;
	
	void SpeakEffectByIndex(java.lang.String arg0, int arg1) throws RemoteException;
	
	void SpeakEffectWithMoreParameters(int arg0, float arg1, float arg2, boolean arg3) throws RemoteException;
	
	void SpeakNow(java.lang.String arg0) throws RemoteException;
	
	void SpeakNowToEnd(java.lang.String arg0) throws RemoteException;
	
	void SpeakNowToEndWithRunnable(java.lang.String arg0, ISpeakServiceCallback arg1) throws RemoteException;
	
	void SpeakNowWithRunnable(java.lang.String arg0, ISpeakServiceCallback arg1) throws RemoteException;
	
	void SpeakNowWithCallback(java.lang.String arg0, ISpeakItemDataCallback arg1) throws RemoteException;
	
	void speakNowNoInterruptCurrent(java.lang.String text) throws RemoteException;
	
	void speakSample(int pos, java.lang.String text) throws RemoteException;
	
	void clearRemainSpeakItems() throws RemoteException;
	
	void stopCurrentReading() throws RemoteException;
	
	void stopIndependent(int type, int data) throws RemoteException;
	
	/**
	 * Same rule as the other callback methods: the service can receive a null callback and must
	 * handle it.
	 */
	int speak(int listenerId, java.lang.String text, int queueMode, ISpeakCallback callback) throws RemoteException;
	
	/**
	 * Four strings and then an int are marshalled in exactly this order, and the stub reads them
	 * back in that order.
	 */
	boolean findNodeAndPerformAction(String imgName, String text, String indexStr,
			String cmdFilter, int afterCmdId) throws RemoteException;
	
	/**
	 * The mixed order string, int, string, int, string, string, int, int is the wire order.
	 * Swapping two neighbours of different types makes the stub read garbage instead of failing.
	 */
	boolean findNodeByParentAndPerformAction(String afterCmd, int cmdCount,
			String parentFilter, int after_ms, String indexStr, String lastExpect,
			int searchMethod, int maxTryCount) throws RemoteException;
	
	String getDeviceInfo(int infoType) throws RemoteException;
}
