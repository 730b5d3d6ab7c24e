// Stand-in for mobile-ffmpeg's AsyncSingleFFmpegExecuteTask (not served here): it hands the command
// on to the ffmpeg program (Debian's package ffmpeg), off the main thread and with no standard
// input, and gives the callback ffmpeg's exit code and output.
package com.arthenica.mobileffmpeg.util;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AsyncSingleFFmpegExecuteTask extends AsyncTask<Void, Void, Integer> {

    private final String command;
    private final SingleExecuteCallback callback;
    private String output = "";

    public AsyncSingleFFmpegExecuteTask(String command, SingleExecuteCallback callback) {
        this.command = command;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        List<String> arguments = splitArguments(command);
        arguments.add(0, "ffmpeg");
        try {
            Process process = new ProcessBuilder(arguments).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).start();
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            try (InputStream stream = process.getInputStream()) {
                stream.transferTo(printed);
            }
            output = printed.toString();
            return process.waitFor();
        } catch (IOException e) {
            output = e.toString();
            return 1;
        } catch (InterruptedException e) {
            output = e.toString();
            Thread.currentThread().interrupt();
            // An interrupt reports 255, the code mobile-ffmpeg uses for a cancelled run.
            return 255;
        }
    }

    @Override
    protected void onPostExecute(Integer returnCode) {
        callback.apply(returnCode, output);
    }

    /**
     * Splits a command line into arguments as a shell does for blanks, double quotes and single
     * quotes; the quotes themselves are dropped.
     */
    static List<String> splitArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inArgument = false;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
                inArgument = true;
            } else if (Character.isWhitespace(c)) {
                if (inArgument) {
                    arguments.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument) {
            arguments.add(current.toString());
        }
        return arguments;
    }
}
