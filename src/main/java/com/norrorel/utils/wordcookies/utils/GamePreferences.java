/*
 * A process-wide wrapper around the private "configuration" SharedPreferences. Standard reads,
 * writes and listener calls pass straight through. A defaults table keyed by preference name
 * supplies fallbacks to the *Default getters, and the commit* methods write single values
 * synchronously. Key-change callbacks are adapted into SharedPreferences listeners and kept in a
 * map so they can be unregistered. The instance is built lazily from App.getInstance on the first
 * getInstance call.
 */
package com.norrorel.utils.wordcookies.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrorel.utils.wordcookies.App;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class GamePreferences implements SharedPreferences {
  private SharedPreferences prefs;
  /**
   * Each default's boxed type must match its getter: long keys hold 0L, because (long) applied to
   * a boxed Integer throws ClassCastException.
   */
  private HashMap<String, Object> defaults = new HashMap<>();
  /**
   * Maps each callback to its wrapper, so unregisterListener can hand prefs the same listener
   * object. SharedPreferences holds listeners only weakly, so this map also keeps the wrappers
   * alive.
   */
  private HashMap<KeyChangeCallback, OnSharedPreferenceChangeListener> listeners =
      new HashMap<>();

  private static GamePreferences instance;

  /**
   * synchronized, so concurrent first calls still create only one instance.
   */
  public synchronized static GamePreferences getInstance() {
    if (null == instance) {
      instance = new GamePreferences(App.getInstance());
    }

    return instance;
  }

  private GamePreferences(Context context) {
    this.prefs = context.getSharedPreferences("configuration", Context.MODE_PRIVATE);

    new Marker();

    defaults.put("latest_report_build_config_time", 0L);
    defaults.put("daily_reward_count", 0);

    defaults.put("coin", 1000);
    defaults.put("score", 0);
    defaults.put("extra_word_cursor", 0);

    // Null defaults suit getStringDefault only; a boolean, int or long default getter on such a
    // key fails when it unboxes null.
    defaults.put("bsi", null);
    defaults.put("bpras", 0);

    defaults.put("bpla", null);
    defaults.put("bplct", 0L);

    defaults.put("latest_game_chapter", 0);
    defaults.put("latest_game_challenge", 0);
    defaults.put("latest_game_level", 0);
    defaults.put("play_count", 0L);
    defaults.put("latest_game_is_special_level", false);

    defaults.put("latest_stashed_resources", null);
    defaults.put("latest_stashed_matched_words", null);
    defaults.put("latest_stashed_letter_ui_display", null);
    defaults.put("matched_extra_word_count", 0);
    defaults.put("matched_extra_words", null);

    defaults.put("level_guide_has_show", false);

    defaults.put("setting_sound_status", true);
    defaults.put("setting_bgm_status", true);

    defaults.put("has_show_hint_shuffle_guide", false);
    defaults.put("has_show_extra_word_guide", false);
    defaults.put("has_show_first_play_guide", false);
    defaults.put("has_show_star_guide", false);
    defaults.put("has_show_special_level_guide", false);
    defaults.put("has_show_special_level_line_guide", false);
    defaults.put("has_show_gift_guide", false);
    defaults.put("daily_reward_time", 0L);
    defaults.put("result_placard_order", 0);
    defaults.put("show_gift_box_in_main_scene", false);
    defaults.put("gift_box_level_cleared_count", 0);
    defaults.put("is_first_show_gift_box", true);
  }

  public final void registerListener(final KeyChangeCallback callback) {
    final ChangeListener listener = new ChangeListener(callback);

    synchronized (listeners) {
      listeners.put(callback, listener);
    }
    prefs.registerOnSharedPreferenceChangeListener(listener);
  }

  public final void unregisterListener(KeyChangeCallback callback) {
    synchronized (listeners) {
      // remove returns the wrapper stored at registration; a callback that was never registered
      // yields null.
      OnSharedPreferenceChangeListener listener = listeners.remove(callback);
      prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
  }

  @Override public final boolean getBoolean(String key, boolean defValue) {
    return prefs.getBoolean(key, defValue);
  }

  public final boolean getBooleanDefault(String key) {
    // defaults.get must return a Boolean here; a key absent from defaults yields null, and
    // unboxing it throws NullPointerException.
    return prefs.getBoolean(key, (boolean) defaults.get(key));
  }

  @Override public final boolean contains(String key) {
    return prefs.contains(key);
  }

  @Override public final Editor edit() {
    return prefs.edit();
  }

  @Override public final void registerOnSharedPreferenceChangeListener(
      OnSharedPreferenceChangeListener listener) {
    prefs.registerOnSharedPreferenceChangeListener(listener);
  }

  @Override public final void unregisterOnSharedPreferenceChangeListener(
      OnSharedPreferenceChangeListener listener) {
    prefs.unregisterOnSharedPreferenceChangeListener(listener);
  }

  @Override public final int getInt(String key, int defValue) {
    return prefs.getInt(key, defValue);
  }

  public final int getIntDefault(String key) {
    // The same rule applies with Integer: a key given a long default, such as play_count, throws
    // ClassCastException here.
    return prefs.getInt(key, (int) defaults.get(key));
  }

  @Override public final Map<String, ?> getAll() {
    return prefs.getAll();
  }

  @Override public final String getString(String key, String defValue) {
    return prefs.getString(key, defValue);
  }

  public final String getStringDefault(String key) {
    // A missing or null default gives null when the key is unset.
    return prefs.getString(key, (String) defaults.get(key));
  }

  @Override public final Set<String> getStringSet(String key, Set<String> defValues) {
    return prefs.getStringSet(key, defValues);
  }

  @Override public final long getLong(String key, long defValue) {
    return prefs.getLong(key, defValue);
  }

  public final long getLongDefault(String key) {
    // Needs a Long default: daily_reward_time works, while daily_reward_count, an Integer, throws
    // ClassCastException.
    return prefs.getLong(key, (long) defaults.get(key));
  }

  @Override public final float getFloat(String key, float defValue) {
    return prefs.getFloat(key, defValue);
  }

  /**
   * Carries a changed preference name to KeyChangeCallback; matches compares the stored name with
   * equals, so the name must not be null.
   */
  public static final class Key<T> {
    private String name;

    public Key(String name) {
      this.name = name;
    }

    public final boolean matches(String k) {
      return name.equals(k);
    }
  }

  public static final class Marker {
  }

  public interface KeyChangeCallback {
    void onKeyChanged(Key<?> key);
  }

  static final class ChangeListener implements OnSharedPreferenceChangeListener {
    private KeyChangeCallback callback;

    public ChangeListener(KeyChangeCallback callback) {
      this.callback = callback;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
      // A fresh Key is built for every change, so identity comparison with a stored Key never
      // succeeds; matches compares by name instead.
      callback.onKeyChanged(new Key<>(key));
    }
  }

  public final boolean commitBoolean(String key, boolean value) {
    // commit writes synchronously and returns whether the value reached storage, unlike apply.
    return prefs.edit().putBoolean(key, value).commit();
  }

  public final boolean commitInt(String key, int value) {
    return prefs.edit().putInt(key, value).commit();
  }

  public final boolean commitString(String key, String value) {
    return prefs.edit().putString(key, value).commit();
  }

  public final boolean commitLong(String key, long value) {
    return prefs.edit().putLong(key, value).commit();
  }
}
