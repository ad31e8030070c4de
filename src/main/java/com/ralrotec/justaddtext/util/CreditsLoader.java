/*
 * Reads the font credits raw resource on a background thread, one JSON object per line, and passes
 * each valid credit to the listener on the UI thread as it is found. A line that fails to parse or
 * gives an invalid LicensedFontInfo is counted and skipped rather than ending the load. A read
 * error sets the count to the 9999 sentinel. When the task ends, onPostExecute shows a toast and
 * logs an analytics event if anything failed, then calls onFinished. Credits published while no
 * listener is set are dropped.
 */
package com.ralrotec.justaddtext.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralrotec.justaddtext.R;
import com.ralrotec.justaddtext.scrap.LicensedFontInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditsLoader extends AsyncTask<Void, LicensedFontInfo, Void> {
    private Context context;
    private CreditsListener listener;
    private int failureCount = 0;

    public CreditsLoader(Context context) {
        // Holds only the application context, which outlives any single screen the task was
        // started from.
        this.context = context.getApplicationContext();
    }

    public void setListener(CreditsListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Resources res = context.getResources();
        InputStream raw = res.openRawResource(R.raw.font_credits);
        InputStreamReader isr = new InputStreamReader(raw);
        BufferedReader reader = new BufferedReader(isr);
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Checked once per line so that a cancelled task stops reading early; a cancelled
                // AsyncTask does not run onPostExecute, so onFinished is not called.
                if (isCancelled()) {
                    cancel(false);
                    return null;
                }
                JSONObject object;
                try {
                    object = new JSONObject(line);
                } catch (JSONException e) {
                    failureCount++;
                    continue;
                }
                LicensedFontInfo credit = new LicensedFontInfo(object);
                if (credit.isValid()) {
                    // Each call carries exactly one credit, which is why onProgressUpdate reads
                    // only values[0].
                    publishProgress(credit);
                } else {
                    failureCount++;
                }
            }
        } catch (IOException e) {
            // 9999 marks that the whole file could not be read
            failureCount = 9999;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(LicensedFontInfo... values) {
        if (listener != null)
            listener.onCreditFound(values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Any nonzero count shows the toast. The sentinel 9999 is logged as a total failure;
        // otherwise the count is sent with the event, so 3 bad lines log font_credits_some with
        // the value 3.
        if (failureCount > 0) {
            Toast.makeText(context, R.string.loadCredits_failed, Toast.LENGTH_SHORT).show();
            if (failureCount == 9999) {
                Analytics.trackEvent(context, "error", "json_load", "font_credits_all", null);
            } else {
                Analytics.trackEvent(context, "error", "json_load", "font_credits_some", (long) failureCount);
            }
        }
        if (listener != null)
            listener.onFinished();
    }
}
