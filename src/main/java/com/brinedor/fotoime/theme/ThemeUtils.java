package com.brinedor.fotoime.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.brinedor.fotoime.FotoApplication;
import com.brinedor.fotoime.theme.bean.ThemeBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ThemeUtils {

    private static final String TAG = "ThemeUtils";

    /**
     * The text of the shipped config res/raw/&lt;name&gt;, or "" when it is missing.
     */
    public static String loadThemeConfig(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        if (id == 0) {
            return "";
        }
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + name, e);
            return "";
        }
    }

    /**
     * The themes of a config: a JSON array of {"id", "preview", "icon"}. A config that does not
     * parse gives an empty list.
     */
    public static ArrayList<ThemeBean> parseThemeList(String config) {
        ArrayList<ThemeBean> themes = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(config);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ThemeBean bean = new ThemeBean();
                bean.id = object.getString("id");
                bean.previewName = object.getString("preview");
                bean.iconName = object.getString("icon");
                themes.add(bean);
            }
        } catch (JSONException e) {
            Log.w(TAG, "bad theme config", e);
            themes.clear();
        }
        return themes;
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The names of the gift icons a gift server offers. No such server exists here, so the list
     * is empty and the candidate bar's defaults apply. A new list each call: callers add to it.
     */
    public static ArrayList<String> getGiftIconNames() {
        return new ArrayList<>();
    }

    /**
     * Opens the link in the store app. Throws ActivityNotFoundException when no store app exists.
     */
    public static void openPlayStore(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Log.w(TAG, "no app opens " + url);
        }
    }

    /**
     * A context of the installed package, or null when it is not installed.
     */
    public static Context getPackageContext(String packageName) {
        try {
            return FotoApplication.getContext().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
