/*
 * Shows, in a dialog, the apps that can receive a shared picture and sends the share to the one
 * the user taps. Each incoming intent builds a fresh adapter and dialog and asks the presenter to
 * load targets; the presenter later calls showApps, which fills the adapter only while that dialog
 * is still showing. Dismissing the dialog finishes the activity, so the two end together, and a
 * tap dismisses and finishes after sharing. finish is overridden to drop the exit animation.
 */
package com.norrorel.utils.wordcookies.share.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.share.ShareAppAdapter;
import com.norrorel.utils.wordcookies.share.ShareManager;

import java.io.File;
import java.util.List;

public class ShareAppActivity extends AppCompatActivity implements ShareView{

    private ShareAppAdapter adapter;
    private SharePresenter presenter;
    private AlertDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is both the context and the ShareView the presenter reports back to;
        // onDestroy releases the presenter.
        presenter = new SharePresenterImpl(this , getPackageManager() , getSupportLoaderManager() , this);
        showShareList(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reaching a running instance replaces the list with a fresh one.
        showShareList(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        presenter = null;
    }

    private void showShareList(Intent intent){
        if(intent != null){
            final PackageManager packageManager = getPackageManager();
            LayoutInflater inflater = LayoutInflater.from(this);

            adapter = new ShareAppAdapter(this , packageManager);
            adapter.setOnAppClickListener(adapterListener);

            View root = inflater.inflate(R.layout.share_layout , null);

            RecyclerView listView = (RecyclerView) root.findViewById(R.id.share_app_list);
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setAdapter(adapter);
            listView.setHasFixedSize(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(root);
            // Any dismissal, by back key, outside tap or code, ends the activity.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
            // Called after show so that showApps, which finishes when no dialog is showing, finds
            // this dialog visible.
            presenter.start();
            // A list shown before goes without finishing the activity.
            if(this.dialog != null){
                this.dialog.setOnDismissListener(null);
                this.dialog.dismiss();
            }
            this.dialog = dialog;
        }else{
            finish();
        }
    }

    private int shareTo(ResolveInfo resolveInfo) {
        String title = getString(R.string.new_share_title);
        String text = getString(R.string.new_share_text);
        String website = getString(R.string.share_website);
        File imageFile = getShareImageFile();
        // getShareImageFile returns null when the picture is missing, so callers must check it
        // first, as adapterListener does.
        String imagePath = imageFile.getAbsolutePath();
        return ShareManager.getInstance().shareApp(this, resolveInfo, title, text, imagePath, website);
    }


    public final void onAppSelected(ResolveInfo resolveInfo) {
        shareTo(resolveInfo);
        if(dialog != null){
            dialog.dismiss();
        }
        finish();
    }

    private ShareAppAdapter.OnAppClickListener adapterListener = new ShareAppAdapter.OnAppClickListener(){

        @Override
        public void onAppClick(ResolveInfo resolveInfo) {
            // Without a saved picture there is nothing to share; the tap is ignored and the list
            // stays open.
            boolean success = getShareImageFile() == null ? false : true;
            if(!success){
                return;
            }
            String packageName = resolveInfo.activityInfo.packageName;
            shareTo(resolveInfo);
            success = true;
            if(success){
                dialog.dismiss();
                finish();
            }
        }
    };

    private ShareAppAdapter.OnAppClickListener selectListener = new ShareAppAdapter.OnAppClickListener(){

        @Override
        public void onAppClick(ResolveInfo resolveInfo) {
            onAppSelected(resolveInfo);
            dialog.dismiss();
            finish();
        }
    };

    @Override
    public void showApps(List<ResolveInfo> apps) {
        if(apps == null){
            // A null list is AppLoader's sign that the picture couldn't be written.
            Toast.makeText(this , R.string.share_sdcard_unready , Toast.LENGTH_SHORT).show();
        }

        // If the dialog is already gone the result has nowhere to go, so the activity ends; with a
        // null or empty list an open dialog stays without rows.
        if(dialog == null || !dialog.isShowing()){
            finish();
        }else{
            if(adapter != null && apps != null && apps.size() > 0){
                adapter.setApps(apps);
                adapter.setOnAppClickListener(adapterListener);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing transition is suppressed too.
        overridePendingTransition(0, 0);
    }

    /** Returns the previously saved share image, or null if it is not available. */
    private static File getShareImageFile() {
        File fileWordChoco = null;
        // Only looks: unlike the loader's writer it never creates the directory or the file, so it
        // finds the picture only after AppLoader has written it.
        boolean sdCardMounted  = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if(sdCardMounted){
            File fileSDCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            boolean dirReady = false;
            try{
                dirReady = fileSDCard.exists();
            }catch (Exception e){}
            if(dirReady){
                File fileWordChocoTemp = new File(fileSDCard , "word_choco");
                if(fileWordChocoTemp.exists()){
                    fileWordChoco = fileWordChocoTemp;
                }
            }
        }
        return fileWordChoco;
    }
}
