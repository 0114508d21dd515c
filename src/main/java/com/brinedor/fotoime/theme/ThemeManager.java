/*
 * Builds the theme list from the shipped raw config "keyboard_custom_theme" as type 0 items, then
 * appends the user's themes. The user's themes are stored as one JSON array string under
 * "custom_themes". Nothing is cached: every lookup rereads the config and the preferences, and
 * addTheme rewrites the whole array.
 */
package com.brinedor.fotoime.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brinedor.fotoime.FotoApplication;
import com.brinedor.fotoime.theme.bean.CustomThemeItem;
import com.brinedor.fotoime.theme.bean.ThemeBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard's themes: the built-in ones of the shipped config, then the user's custom ones,
 * which are kept in the preferences so that they survive a restart.
 */
public class ThemeManager {

    private static final String KEY_CUSTOM_THEMES = "custom_themes";
    private static final ThemeManager instance = new ThemeManager();

    public static ThemeManager getInstance() {
        return instance;
    }

    private ThemeManager() {
    }

    /**
     * The context comes from FotoApplication, so this only works after the application's onCreate
     * has run.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getContext());
    }

    public List<CustomThemeItem> getThemes() {
        Context context = FotoApplication.getContext();
        List<CustomThemeItem> themes = new ArrayList<>();
        for (ThemeBean bean : ThemeUtils.parseThemeList(ThemeUtils.loadThemeConfig(context, "keyboard_custom_theme"))) {
            // The config's string id becomes both the theme id and the base id, and is also used
            // as the name.
            int id = Integer.parseInt(bean.id);
            themes.add(new CustomThemeItem(bean.previewName, bean.iconName, bean.id, 0, id, id));
        }
        // Built-in themes come first, so getThemeById prefers a built-in theme over a custom one
        // with the same id.
        themes.addAll(getCustomThemes());
        return themes;
    }

    public List<CustomThemeItem> getCustomThemes() {
        List<CustomThemeItem> themes = new ArrayList<>();
        try {
            // With nothing saved, "[]" yields an empty list.
            JSONArray array = new JSONArray(prefs().getString(KEY_CUSTOM_THEMES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                CustomThemeItem item = new CustomThemeItem(o.getString("preview"), o.getString("icon"),
                        o.getString("name"), o.getInt("type"), o.getInt("id"), o.getInt("baseThemeId"));
                item.setBackgroundPath(o.getString("backgroundPath"));
                themes.add(item);
            }
        } catch (JSONException e) {
            // The themes read before the bad entry are kept, and the rest are dropped.
            Log.w("ThemeManager", "bad custom themes", e);
        }
        return themes;
    }

    /**
     * The theme with that id, or null.
     */
    public CustomThemeItem getThemeById(int id) {
        // A linear search over a freshly built list, where the first match wins.
        for (CustomThemeItem item : getThemes()) {
            if (item.getThemeId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Adds a custom theme, in place of the one with the same id.
     */
    public void addTheme(CustomThemeItem theme) {
        JSONArray array = new JSONArray();
        try {
            // For stored ids [5, 7], adding theme 5 gives [7, 5], so a replaced theme moves to the
            // end.
            for (CustomThemeItem item : getCustomThemes()) {
                if (item.getThemeId() != theme.getThemeId()) {
                    array.put(toJson(item));
                }
            }
            array.put(toJson(theme));
        } catch (JSONException e) {
            // Rethrown unchecked so that callers need no handling.
            throw new IllegalArgumentException(e);
        }
        // apply updates the in-memory preferences at once, so the next getCustomThemes already
        // sees the change.
        prefs().edit().putString(KEY_CUSTOM_THEMES, array.toString()).apply();
    }

    private static JSONObject toJson(CustomThemeItem item) throws JSONException {
        // These keys must match the ones getCustomThemes reads.
        return new JSONObject()
                .put("preview", item.getPreview())
                .put("icon", item.getIcon())
                .put("name", item.getName())
                .put("type", item.getThemeType())
                .put("id", item.getThemeId())
                .put("baseThemeId", item.getBaseThemeId())
                .put("backgroundPath", item.getBackgroundPath());
    }
}
