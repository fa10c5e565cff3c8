/*
 * Runs a shell command on a background thread and forwards each line of its standard output to the
 * Unity scene, one message per line. The reader thread posts each line as a Message to mHandler,
 * and its handleMessage relays the line to the "LogCatchFromNative" object's
 * "NativeLogMessageReceived" method. A second method starts a command once and does not read its
 * output.
 */
package com.fendenia.logcat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CatchLogformNative {
    /**
     * The Handler is created with no explicit Looper, so it binds to the looper of the thread that
     * first loads this class, and posted lines are relayed on that thread.
     */
    static final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with what equal to 17 are relayed. RunLogCatFilter sends 0x11, which
            // is the same value, so any other code is dropped.
            if(msg.what == 17){
                Bundle bundle = msg.getData();
                String catchStr = bundle.getString("catchStr");
                UnityPlayer.UnitySendMessage("LogCatchFromNative", "NativeLogMessageReceived", catchStr);
            }
        }
    };
    public static void RunLogCatFilter(String filter){
        Thread thread = new Thread(){
            @Override
            public void run() {
                Process process = null;
                try {
                    // exec splits the string on whitespace into a command and its arguments. If
                    // the launch fails, the thread ends without sending anything.
                    process = Runtime.getRuntime().exec(filter);
                }catch (Exception e){
                    e.printStackTrace();
                    return;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = null;
                while (true) {
                    try {
                        // readLine blocks until the process writes a line or closes its output. A
                        // null result means the stream has ended, so the loop stops.
                        line = reader.readLine();
                        if(line == null)
                            break;
                        Message message =new Message();
                        Bundle bundle = new Bundle();
                        message.what = 0x11;
                        bundle.putString("catchStr", line);
                        message.setData(bundle);
                        // A fresh Message and Bundle are built for every line, because a sent
                        // Message stays in the handler's queue until it is handled.
                        mHandler.sendMessage(message);
                    }catch (Exception e){
                        e.printStackTrace();
                        break;
                    }
                }
                // Output ended or could not be read: the reader and the process are released.
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                process.destroy();
            }
        };
        thread.start();
    }

    /**
     * Starts the command and returns at once, without reading its output or waiting for it to
     * finish. Only a failure to launch is reported.
     */
    public static void CurlToCommitJenkins(String cmd){
        try {
            Runtime.getRuntime().exec(cmd);
            System.out.println(cmd);
        }catch (IOException io){
            io.printStackTrace();
            System.out.println("curl 结果："+io.toString());
        }
    }

}
