/*
 * Reads the styles raw resource on a background thread, one JSON object per line, and builds a
 * TextStyle for each kept entry. The Boolean passed to execute decides whether entries marked pro
 * are included. Lines that fail to parse are counted, and a read error sets the 9999 sentinel.
 * onPostExecute shows a long toast and logs an analytics event on failure, then hands the possibly
 * partial list to the listener.
 */
package com.ralrotec.justaddtext.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralrotec.justaddtext.R;
import com.ralrotec.justaddtext.scrap.TextStyle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StylesLoader extends AsyncTask<Boolean, Object, ArrayList<TextStyle>> {
    private Context context;
    private int failureCount = 0;
    private StylesListener listener;

    public StylesLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(StylesListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<TextStyle> doInBackground(Boolean... params) {
        Resources res = context.getResources();
        InputStream raw = res.openRawResource(R.raw.styles);
        InputStreamReader isr = new InputStreamReader(raw);
        BufferedReader reader = new BufferedReader(isr);
        String line;
        ArrayList<TextStyle> styles = new ArrayList<>();
        try {
            while ((line = reader.readLine()) != null) {
                if (isCancelled()) {
                    cancel(false);
                    // A cancelled AsyncTask skips onPostExecute, so this partial list never
                    // reaches the listener.
                    return styles;
                }
                JSONObject jTextStyle;
                try {
                    jTextStyle = new JSONObject(line);
                } catch (JSONException e) {
                    failureCount++;
                    continue;
                }
                // pro entries are only included when params[0] is set
                if (params[0] || !jTextStyle.optBoolean("pro", true)) {
                    // A missing pro key counts as pro. No validity check is made here, so every
                    // parsed object that is kept becomes a style, and only JSON parse errors add
                    // to the count.
                    TextStyle style = new TextStyle(jTextStyle);
                    styles.add(style);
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

        return styles;
    }

    @Override
    protected void onPostExecute(ArrayList<TextStyle> textStyles) {
        // A count of 9999 logs styles_all; any other positive count is sent with styles_some as
        // its value.
        if (failureCount > 0) {
            Toast.makeText(context, R.string.loadStyles_failed, Toast.LENGTH_LONG).show();
            if (failureCount == 9999) {
                Analytics.trackEvent(context, "error", "json_load", "styles_all", null);
            } else {
                Analytics.trackEvent(context, "error", "json_load", "styles_some", (long) failureCount);
            }
        }
        if (listener != null) {
            listener.onStylesLoaded(textStyles);
        }
    }
}
