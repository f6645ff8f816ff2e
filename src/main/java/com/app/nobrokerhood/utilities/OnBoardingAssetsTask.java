/*
 * Fetches the onboarding GIFs listed by AppUtils in the background, copies each Glide download
 * into the app's files directory as "<index>.gif", and then records the onboarding version in
 * preferences. doInBackground loads the model list and starts downloadGifs, which walks the list
 * through currentIndex one item at a time. onPostExecute runs on the main thread afterwards, saves
 * the version and, when the task was started from DoorSplashScreen, calls its noOp.
 */
package com.app.nobrokerhood.utilities;

import android.content.Context;
import android.os.AsyncTask;

import com.app.doorcore.app.AppContextHolder;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.activities.DoorSplashScreen;
import com.app.nobrokerhood.models.OnboardTextModel;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class OnBoardingAssetsTask extends AsyncTask<String, String, String> {
    private final Context context;

    private List<OnboardTextModel> models = new ArrayList<>();
    /**
     * Position in models of the GIF being fetched; it only moves forward, so one task instance
     * walks the list once.
     */
    int currentIndex =0;
    public OnBoardingAssetsTask(Context context){
        this.context = context;

    }
    private void downloadGifs() {
        try {


          // submit().get() blocks until Glide has the file, which is why this runs on the
          // background thread.
          File file =  Glide.with(context)
                    .downloadOnly()

                    .load(models.get(currentIndex).getUrl())
                    .submit()
                    .get();
          copyGif(file,new File(context.getFilesDir().toURI()),currentIndex);
            // Recurses for the next index until the last one; an exception anywhere ends the walk
            // and the later items are not fetched.
            if(currentIndex < models.size() -1){

                currentIndex++;
                downloadGifs();
            }
            Logger.error("TAG","TAG");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies sourceFile to <filesDir>/<index>.gif and returns that file, so index 2 gives
     * files/2.gif. destFile only serves to ensure the directory exists, and null is returned if it
     * cannot be created.
     */
    private File copyGif(File sourceFile,File destFile,int index) throws IOException{
        if(!destFile.exists()){
            if(!destFile.mkdir()){
                return null;
            }
        }

        File outgoingFile = new File(context.getFilesDir()+"/"+index+".gif");
        // Removes an earlier copy so the channel transfer writes a fresh file.
        if(outgoingFile.exists()){
            outgoingFile.delete();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(outgoingFile).getChannel();
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            source.transferTo(0, source.size(), destination);
        }
        finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
        Logger.error("TAG",outgoingFile.getAbsolutePath().toString());
        return outgoingFile;
    }

    @Override
    protected String doInBackground(String... strings) {
        models = AppUtils.getInstance().parseOnBoardingItems();
        if(models != null && models.size() > 0){
            downloadGifs();

        }
        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Logger.error("TAG","TAG");
        int version = AppUtils.getInstance().getOnBoardingVersion();
        // Stored whatever the download outcome, since doInBackground returns normally either way.
        PreferenceStore.getInstance().putInt(AppContextHolder.getInstance().getApplicationContext(),"onBoardVersion",version);
        if(context!=null && context instanceof DoorSplashScreen){
            ((DoorSplashScreen) context).noOp();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        Logger.error("TAG","TAG");
    }
}
