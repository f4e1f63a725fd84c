/*
 * Process-wide singleton, created lazily by the holder class on the first getInstance call, that
 * forwards talk settings and control calls to native code. setTalkInfo sends the log level and
 * path last stored by setLogOutput, so setLogOutput must come first for them to apply.
 */
package com.ixleto.MediaPlayer;

public class POLARISTalk {
    private int mLogLevel = 0;
    private String mLogPath = "";

	private static class POLARISTalkHolder {
		private static final POLARISTalk INSTANCE = new POLARISTalk();
	}

    private POLARISTalk() {}

	public void setLogOutput(int logLevel, String logPath) {
        mLogLevel = logLevel;
        mLogPath = logPath;
    }

	public static final POLARISTalk getInstance() {
		return POLARISTalkHolder.INSTANCE;
	}

    public int setTalkInfo(String info) {
        return nativeSetTalkInfo(mLogLevel, mLogPath, info);
    }

	private native int nativeSetTalkInfo(int logLevel, String logPath, String talkInfo);

	public native int setOption(long id, Object value);

	public native void setTalkStatusCallback(POLARISTalkStatusCallback talkCallback);
	public native void start(long userId, String alarmServerId);
	public native boolean stop();

	public static interface POLARISTalkStatusCallback {
		public void callback(int status);
	}
}
