// Stand-in for mobile-ffmpeg's callback (not served here).
package com.arthenica.mobileffmpeg.util;

public interface SingleExecuteCallback {
    void apply(int returnCode, String commandOutput);
}
