/*
 * Loads, off the main thread, the activities that can receive the share intent, after first
 * writing the share picture to the public pictures directory. If that picture can't be written the
 * result is null instead of a list, which the share screen turns into a message. Found activities
 * are sorted so those named in the share_vip_packages string array come first, in that array's
 * order, and the rest follow.
 */
package com.norrorel.utils.wordcookies.share.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.content.AsyncTaskLoader;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AppLoader extends AsyncTaskLoader<List<ResolveInfo>> {

    private PackageManager packageManager;
    private Context context;
    private Intent shareIntent;

    public AppLoader(Context context , PackageManager packageManager , Intent shareIntent){
        super(context);
        this.packageManager = packageManager;
        this.context = context;
        this.shareIntent = shareIntent;
    }

    @Override
    public List<ResolveInfo> loadInBackground() {
        // The file name must match the one ShareAppActivity.getShareImageFile looks for, or a tap
        // on a target finds no picture.
        File file = saveBitmapToFile(context , "word_choco");
        if(file == null){
            return null;
        }
        List<ResolveInfo> apps = packageManager.queryIntentActivities(shareIntent ,0);

        if(apps != null && apps.size() > 0){
            // Collections.sort is stable, so targets the comparator ranks equal keep the order
            // queryIntentActivities gave.
            Collections.sort(apps , new VipPackageComparator(context));
        }
        return apps;
    }

    /**
     * Ranks each target by its position in the vip array; unlisted targets rank last.
     */
    static final class VipPackageComparator implements Comparator {

        private List<String> vipPackages;

        public VipPackageComparator(Context context){
            String[] packages = context.getResources().getStringArray(R.array.share_vip_packages);

            int len = packages.length;
            vipPackages = new ArrayList<String>(len);
            for(int i = 0 ; i < len ; i++ ){
                vipPackages.add(packages[i]);
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            ResolveInfo lhs = (ResolveInfo)o1;
            ResolveInfo rhs = (ResolveInfo)o2;

            // Example: with the array [P, Q], a target from Q gets 1, one from P gets 0, and one
            // from R gets -1.
            int index1 = vipPackages.indexOf(lhs.activityInfo.packageName);
            int index2 = vipPackages.indexOf(rhs.activityInfo.packageName);

            // Targets inside this app are matched by activity class name instead of package, so
            // the array can rank single activities of this app.
            if(lhs.activityInfo.packageName.equals(App.getInstance().getPackageName())){
                index1 = vipPackages.indexOf(lhs.activityInfo.name);
            }

            if(rhs.activityInfo.packageName.equals(App.getInstance().getPackageName())){
                index2 = vipPackages.indexOf(rhs.activityInfo.name);
            }

            // Checked before -1 is mapped, so two unlisted targets compare as equal.
            if(index1 == index2){
                return 0;
            }else {
                // Mapping -1 to MAX_VALUE puts unlisted targets after every listed one: comparing
                // Q (1) with R (-1, now MAX_VALUE) gives -1, so Q sorts first.
                index1 = index1 == -1 ? Integer.MAX_VALUE : index1;
                index2 = index2 == -1 ? Integer.MAX_VALUE : index2;

                return index1 > index2 ? 1 : -1;
            }
        }
    }

    /** Writes the share image into the public pictures directory; returns null when that fails. */
    private static File saveBitmapToFile(Context context , String fileName){
        File fileWordChoco = null;
        // Without mounted external storage nothing is written and null is returned.
        boolean sdCardMounted  = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if(sdCardMounted){
            File fileSDCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            boolean dirReady = false;
            try{
                dirReady = fileSDCard.exists();
                if(!dirReady){
                    // mkdir creates only the last directory level; if it fails the method returns
                    // null.
                    dirReady = fileSDCard.mkdir();
                }
            }catch (Exception e){}
            if(!dirReady){
                return fileWordChoco;
            }

            fileWordChoco = new File(fileSDCard , fileName);

            // Any earlier copy is removed so the file holds only the newly encoded picture.
            if(fileWordChoco.exists()){
                fileWordChoco.delete();
            }

            FileOutputStream outputStream = null;
            try{
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources() , R.drawable.word_cookies);
                if(bitmap == null){
                    fileWordChoco = null;
                }else{
                    outputStream = new FileOutputStream(fileWordChoco);
                    // PNG is lossless, so the quality value of 100 has no effect; a false result
                    // means the write failed and null is returned.
                    boolean success = bitmap.compress(Bitmap.CompressFormat.PNG , 100 , outputStream);
                    if(!success){
                        fileWordChoco = null;
                    }
                }
            }catch (OutOfMemoryError outOfMemoryError){
                // Decoding a large drawable can run out of memory; that is caught and reported as
                // null instead of ending the load.
                outOfMemoryError.printStackTrace();
                fileWordChoco = null;
            }catch (FileNotFoundException e){
                e.printStackTrace();
                fileWordChoco = null;
            }finally {
                // The stream is closed on every path, including after a failed compress.
                if(outputStream != null) {
                    try{
                        outputStream.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return fileWordChoco;
    }
}
