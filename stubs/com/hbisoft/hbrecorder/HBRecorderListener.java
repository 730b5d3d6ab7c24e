// Stand-in for HBRecorder's listener (the recorder library is not served here).
package com.hbisoft.hbrecorder;

public interface HBRecorderListener {
    void HBRecorderOnComplete();

    void HBRecorderOnError(int errorCode, String reason);
}
