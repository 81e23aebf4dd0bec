package com.bravolor.mainmodel.others;

import android.os.AsyncTask;

/**
 * A background load whose result, if any, is a String. Callers give the work in doInBackground
 * and the UI update in onPostExecute.
 */
public abstract class GetItemsAsync extends AsyncTask<String, Void, String> {
}
