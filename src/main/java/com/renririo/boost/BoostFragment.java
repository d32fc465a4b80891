package com.renririo.boost;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.renririo.speedbooster.cleaner.R;
import com.renririo.utils.DebugLog;

import java.util.List;

/**
 * Boost screen. A tap starts a 7000 ms bar animation and a 0–100 % text counter, and calls
 * killBackgroundProcesses on other packages off the main thread. finishListener fires when the
 * counter completes.
 */
public class BoostFragment  extends androidx.fragment.app.Fragment {

    Context context;
    int progress=0;
    View.OnClickListener finishListener;
    // One handler for the counter, so that a new tap can drop the chain of an earlier one.
    final Handler handler=new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the worker thread and the toast. It is valid only while the fragment is
        // attached.
        this.context=context;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root=inflater.inflate(R.layout.fragment_root, container, false);
        DebugLog.log("OnStart", "Called");
        final TextView  progressText=root.findViewById(R.id.tvProgress);
        final CircularProgressBar progressBar=root.findViewById(R.id.circularProgressbar);
        final Button boostButton =root.findViewById(R.id.btnBoost);
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setProgress(0f);
                // Stops a running count and resets the shared counter, so that a repeated tap
                // counts again from 0 at the normal speed.
                handler.removeCallbacksAndMessages(null);
                progress=0;
                progressBar.setProgressWithAnimation(100.0f,7000);
                animateProgress(progressText,boostButton);
                // Kill background processes of all non-system apps except this one
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<ApplicationInfo> applications = context.getPackageManager().getInstalledApplications(0);
                        final ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                        // This package is excluded so the kill loop never targets the app itself.
                        final String currentPackageName = context.getApplicationContext().getPackageName();
                        for (ApplicationInfo info : applications) {
                            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 1 && !info.packageName.equals(currentPackageName)) {
                                activityManager.killBackgroundProcesses(info.packageName);
                            }
                        }
                    }
                }).start();
            }
        });

        return root;
    }


    /**
     * Reposts itself every 60 ms until progress reaches 100, so the text finishes after about 6 s
     * while the bar animates for 7 s. The handler uses the looper of the thread that created the
     * fragment, which is the main thread here.
     */
    private void animateProgress(final TextView progressTextView, final Button boostButton){
        handler.postDelayed(new Runnable(){
            public void run(){
                progress++;
                progressTextView.setText(progress + " %");
                if(progress<100){
                    animateProgress(progressTextView,boostButton);
                }else{
                    Toast.makeText(context,"Speed Boosted...",Toast.LENGTH_LONG).show();
                    // setFinishListener must be called before the counter reaches 100.
                    finishListener.onClick(boostButton);
                }
            }
        },60);
    }

    public void setFinishListener(View.OnClickListener listener){
        finishListener=listener;
    }
}
