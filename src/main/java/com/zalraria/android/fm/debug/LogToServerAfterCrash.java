/*
 * Writes a debug string into a new private app file as a Properties entry under the key Debug. Any
 * failure is logged rather than thrown to the caller.
 */
package com.zalraria.android.fm.debug;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.util.Properties;

public class LogToServerAfterCrash {

    public static void Debug(Context mContext, String info){
        Properties prop = new Properties();
        prop.put("Debug", info);
        try {
            long timestamp = System.currentTimeMillis();
            // The millisecond timestamp gives each call its own file name, such as
            // crash-<millis>.log; two calls in the same millisecond would reuse the name, and
            // MODE_PRIVATE then replaces the earlier file.
            String fileName = "crash-" + timestamp + ".log";
            FileOutputStream trace = mContext.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            prop.store(trace, "");
            trace.flush();
            trace.close();
        } catch (Exception e) {
            Log.e("LogToServerAfterCrash",
                    "an error occured while writing report file...", e);
        }
    }
}
