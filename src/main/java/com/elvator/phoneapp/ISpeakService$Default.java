package com.elvator.phoneapp;

import android.os.IBinder;

/**
 * Implementation that does nothing. Every method returns the zero value of its type: 0, false or
 * null. A caller cannot tell these answers from a real zero, false or null result, so string
 * results must be null-checked.
 */
public class ISpeakService$Default implements ISpeakService {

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
		// in-process, for example as the fallback given to ISpeakService$Stub.setDefaultImpl.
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
		// Returns 0 whatever the listener, text or queue mode, and never calls the callback back.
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
		// Always reports that no action was performed.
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
	
}
