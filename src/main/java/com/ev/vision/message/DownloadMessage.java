/*
 * Message object for download and push events. messageId carries an id string such as one of the
 * static constants here. The optional text, progress value and Bundle are filled depending on
 * which constructor is used.
 */
package com.ev.vision.message;

import android.os.Bundle;

public class DownloadMessage {
    public final String messageId;
    public final String message;
    /**
     * Every constructor sets message2 to null.
     */
    public final String message2;
    /**
     * progress stays 0 unless the int constructor is used, and bundle stays null unless the Bundle
     * constructor is used.
     */
    public  int progress;
    public Bundle bundle;
    public static String DOWNLOAD_START="download_start";
    public static String DOWNLOAD_PROGRESS="download_progress";
    public static String DOWNLOAD_FINISH="downlod_finish";
    public static String DOWNLOAD_FAIL="download_fail";
    public static String PUSH_FEED_SUCCESS="push_feed_success";
    public DownloadMessage(String messageId, String message){
        this.messageId=messageId;
        this.message=message;
        message2=null;
    }
    public DownloadMessage(String messageId, String message, int progress){
        this.messageId=messageId;
        this.message=message;
        this.progress=progress;
        message2=null;
    }

    public DownloadMessage(String messageId, String message, Bundle bundle){
        this.messageId=messageId;
        this.message=message;
        message2=null;
        this.bundle=bundle;
    }

    public DownloadMessage(String messageId){
        this.messageId=messageId;
        message=null;
        message2=null;
    }

    @Override
    public String toString(){
         return "message id = "+messageId+" ,  message = "+message+" ,  message2 = "+message2+" progress = "+progress;
    }
}
