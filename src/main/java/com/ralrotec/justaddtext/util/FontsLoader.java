/*
 * Reads the font credits raw resource on a background thread, one JSON object per line, and
 * collects FontInfo entries into a list that is handed to the listener when the task ends. The
 * Boolean passed to execute decides whether entries marked pro are kept. Lines that fail to parse
 * and fonts that are not valid add to a failure count, and a read error sets the 9999 sentinel.
 * onPostExecute turns any failure into a toast and an analytics event, then delivers the list,
 * which may hold only part of the fonts.
 */
package com.ralrotec.justaddtext.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralrotec.justaddtext.R;
import com.ralrotec.justaddtext.scrap.FontInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FontsLoader extends AsyncTask<Boolean, Object, ArrayList<FontInfo>>  {
    private Context context;
    private int failureCount = 0;
    private FontsListener listener;

    public FontsLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(FontsListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<FontInfo> doInBackground(Boolean... params) {
        Resources res = context.getResources();
        InputStream raw = res.openRawResource(R.raw.font_credits);
        InputStreamReader isr = new InputStreamReader(raw);
        BufferedReader reader = new BufferedReader(isr);
        String line;
        ArrayList<FontInfo> fonts = new ArrayList<>();
        try {
            while ((line = reader.readLine()) != null) {
                if (isCancelled()) {
                    cancel(false);
                    // Returns the fonts gathered so far, but a cancelled AsyncTask runs
                    // onCancelled instead of onPostExecute, so the listener does not receive this
                    // list.
                    return fonts;
                }
                JSONObject jFontInfo;
                try {
                    jFontInfo = new JSONObject(line);
                } catch (JSONException e) {
                    failureCount++;
                    continue;
                }
                // pro entries are only included when params[0] is set
                if (params[0] || !jFontInfo.optBoolean("pro", true)) {
                    // An entry with no pro key counts as pro, so it is skipped when the flag is
                    // false; entries skipped this way are not counted as failures.
                    FontInfo font = new FontInfo(jFontInfo);
                    if (font.isValid())
                        fonts.add(font);
                    else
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

        return fonts;
    }

    @Override
    protected void onPostExecute(ArrayList<FontInfo> fontInfos) {
        // Same reporting as the credits loader: 9999 logs fonts_all, and any other positive count
        // is sent with fonts_some.
        if (failureCount > 0) {
            Toast.makeText(context, R.string.loadFonts_failed, Toast.LENGTH_SHORT).show();
            if (failureCount == 9999) {
                Analytics.trackEvent(context, "error", "json_load", "fonts_all", null);
            } else {
                Analytics.trackEvent(context, "error", "json_load", "fonts_some", (long) failureCount);
            }
        }
        if (listener != null) {
            listener.onFontsLoaded(fontInfos);
        }
    }
}
