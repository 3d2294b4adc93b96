package cn.jalvozo;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * AsyncTask that holds its target (usually an Activity) weakly. Subclasses override backgroundTask and uiTask;
 * uiTask gets null as target when the target is gone.
 */
public class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends AsyncTask<Params, Progress, Result> {

    /**
     * Held weakly so a running task does not keep a finished target from being collected.
     */
    private final WeakReference<WeakTarget> targetReference;

    public WeakAsyncTask(WeakTarget target) {
        this.targetReference = new WeakReference<>(target);
    }

    @Override
    protected Result doInBackground(Params... params) {
        // The target may already be null here, on the worker thread.
        return backgroundTask(targetReference.get(), params);
    }

    @Override
    protected void onPostExecute(Result result) {
        uiTask(targetReference.get(), result);
    }

    protected Result backgroundTask(WeakTarget target, Params... params) {
        return null;
    }

    protected void uiTask(WeakTarget target, Result result) {
    }
}
