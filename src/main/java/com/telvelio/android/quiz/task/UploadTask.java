/*
 * Shows a non-cancelable "sending" dialog, uploads a score on a single background thread, then
 * posts back to the Handler's thread to dismiss the dialog and pass the status to the caller's
 * OnUploadDone. The source, score and status fields are shared between the calling thread and the
 * worker.
 */
package com.telvelio.android.quiz.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.Window;

import com.telvelio.android.quiz.R;
import com.telvelio.android.quiz.common.QLog;
import com.telvelio.android.quiz.model.ScoreManager;
import com.telvelio.android.quiz.model.SettingManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadTask implements Runnable {

    ProgressDialog progressDialog = null;
    ExecutorService execService = Executors.newSingleThreadExecutor();
    /**
     * Handler() binds to the Looper of the thread that builds this object, so the completion
     * callback runs there.
     */
    Handler guiThreadHandler = new Handler();

    IUploadSource source = null;
    /**
     * Stays -1 when the wait is interrupted; otherwise it holds what ScoreManager.upload returns.
     */
    int status = -1;

    ScoreManager.ScoreInfo score = null;

    public interface IUploadSource {
        Context getContext();
        void OnUploadDone(int status);
    }

    public void Upload(IUploadSource source, ScoreManager.ScoreInfo score) {
        this.source = source;
        this.score = score;

        progressDialog = new ProgressDialog(source.getContext());
        String message = source.getContext().getResources().getString(R.string.sending);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The dialog is shown before submitting, so the worker can never finish before it appears.
        progressDialog.show();

        execService.submit(this);
    }

    private void upLoadDone() {
        guiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is cleared after dismissing, so a repeated callback skips the
                // dismiss.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                source.OnUploadDone(status);
            }
        });
    }

    @Override
    public void run() {
        try {
            Thread.sleep(5000);

            // The URL is the server string followed directly by UPLOAD_PATH, with no separator
            // added.
            status = ScoreManager.getInstance().upload(String.format("%s%s", SettingManager.getInstance().getServer(), SettingManager.UPLOAD_PATH), score);

        } catch (InterruptedException e) {
            status = -1;
            QLog.e(this, e.getMessage());
            e.printStackTrace();
        }

        upLoadDone();
    }
}
