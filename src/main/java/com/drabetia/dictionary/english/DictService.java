/*
 * Background service that watches the clipboard and, while SharedClass.app_pause is set, opens
 * CopyHandler with the copied text. On each start (API 11 and up), it opens the shared dictionary
 * database once if needed, then registers its clipboard listener. Each qualifying clip change
 * bumps the searched counter and spawns a thread carrying that counter value. The thread only
 * proceeds if its id still equals the counter, so an older copy overtaken by a newer one is
 * dropped. The thread passes the word through the text field and a message to searchHandler, which
 * starts CopyHandler from the thread that created the service.
 */
package com.drabetia.dictionary.english;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

public class DictService extends Service {

    View view;

    /**
     * Static flag reset to false just before CopyHandler is launched.
     */
    public static boolean close = false;
    /**
     * The latest word, written by a worker thread and read by searchHandler.
     */
    String text = "";
    /**
     * Counts clip changes that triggered a lookup; the newest id wins.
     */
    int searched =0;
    boolean working = false;
    ClipboardManager clipboard;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        SharedClass.appendLog("DictService onCreate ");
        super.onCreate();


    }

    @Override
    public void onDestroy() {
        if (clipboard != null) {
            clipboard.removePrimaryClipChangedListener(mPrimaryClipChangedListener);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // The clipboard-change listener is only set up from API 11.
        if (Build.VERSION.SDK_INT>=11) {

            // The database connection is shared through SharedClass and opened only once.
            if (SharedClass.dbConnect==null) {
                boolean find_db = SharedClass.setDB(this);
                if (find_db) {
                    SharedClass.appendLog("result create db " + SharedClass.DB_PATH);
                    SharedClass.dbConnect = new MyDBHelper(getApplicationContext(), SharedClass.DB_PATH);
                    // On a failed check the connection is discarded and the method returns before
                    // registering the listener.
                    if (!SharedClass.dbConnect.checkDataBase()) {
                        SharedClass.dbConnect.close();
                        SharedClass.dbConnect=null;
                        return 2;
                    }
                    // The database is opened before the index and dictionary are loaded from it.
                    SharedClass.dbConnect.open();
                    SharedClass.dbConnect.loadIndex();
                    SharedClass.dbConnect.loadDictionary();


                }
            }
            clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Removing before adding keeps a single registration when onStartCommand runs more
            // than once.
            clipboard.removePrimaryClipChangedListener(mPrimaryClipChangedListener);
            clipboard.addPrimaryClipChangedListener(mPrimaryClipChangedListener);

        }


        return Service.START_STICKY;
    }

    ClipboardManager.OnPrimaryClipChangedListener mPrimaryClipChangedListener =
            new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    ClipData clipData = clipboard.getPrimaryClip();
                    // Only the first item's text is used; clips with empty or non-text content are
                    // ignored.
                    if (clipData != null && clipData.getItemAt(0).getText() != null) {
                        if (clipData.getItemAt(0).getText().length() > 0) {

                            // Lookups only start while SharedClass.app_pause is set.
                            if (SharedClass.app_pause) {
                                // E.g. two quick copies create ids 1 and 2; runnable 1 then sees
                                // searched equal to 2 and does nothing.
                                searched++;
                                searchRunnable runnable = new searchRunnable(searched, clipData.getItemAt(0).getText().toString());
                                Thread t = new Thread(runnable);
                                t.start();
                            }

                        }
                    }
                }
            };


    class searchRunnable implements Runnable{

        int id = -1;
        String word;
        public searchRunnable(int id,String word){
            this.word = word;
            this.id = id;
        }
        @Override
        public void run(){
            if (id == searched) {
                text = word;
                // An empty message is enough; the word travels through the text field.
                searchHandler.sendMessage(new Message());
            }
        }
    }

    /**
     * Created with no looper argument, so it handles messages on the thread that created the
     * service.
     */
    public Handler searchHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            Intent i = new Intent().setClass(DictService.this, CopyHandler.class);
            close = false;
            // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("word", text);
            SharedClass.appendLog("startActivity "+close);

            startActivity(i);
            super.handleMessage(msg);
        }
    };

}
