/*
 * A preference that shows an integer as a seek bar, with a value label and optional unit text on
 * each side. Range, default, step and units come from XML attributes read in the constructor. The
 * bar's progress runs from 0 to max − min and is shifted by min to give the value. onBindView
 * switches to the bar in the bound layout. Each accepted change goes through the change listener,
 * is persisted as an int and is shown in the label.
 */
package com.zenvifen.snaptime;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * SeekBar preference
 */
public class SeekBarPreference extends Preference implements
    SeekBar.OnSeekBarChangeListener {

  // keys for XML attribute
  private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  private static final String DEFAULT_VALUE = "defaultValue";
  private static final String MAX_VALUE = "max";

  /**
   * Namespace for the custom min, interval and units attributes; max and defaultValue are read
   * from the android namespace.
   */
  private static final String MY_NS = "http://snaptime.example";
  private static final String MIN_VALUE = "min";
  private static final String INTERVAL_VALUE = "interval";
  private static final String UNITS_RIGHT = "unitsRight";
  private static final String UNITS_LEFT = "unitsLeft";
  private static final String UNITS = "units";

  // values
  private int value;
  private int defaultValue = 0;
  private int maxValue = 100;
  private int minValue = 0;
  private int interval = 1;
  private String unitsLeft = "";
  private String unitsRight = "";

  // SeekBar
  private SeekBar seekBar;

  // Widgets
  private TextView valueText;

  public SeekBarPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    initSeekBar(context, attrs);
  }

  public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initSeekBar(context, attrs);
  }

  private String getStringAttribute(AttributeSet attrs, String namespace,
      String name, String defaultValue) {
    String result = attrs.getAttributeValue(namespace, name);
    if (result == null) {
      result = defaultValue;
    }
    if (result.length() > 1) {
      if (result.charAt(0) == '@')
        if (result.contains("@string/")) {
          final Context context = getContext();
          result = context.getString(context.getResources().getIdentifier(
              context.getPackageName() + ":" + result.substring(1), null, null));
        }
    }
    return result;
  }

  private void initSeekBar(Context context, AttributeSet attrs) {
    readAttributes(attrs);
    // This bar serves until onBindView replaces it with the one in the widget layout. It keeps
    // seekBar non-null for setEnabled and onDependencyChanged before binding.
    seekBar = new SeekBar(context, attrs);
    seekBar.setMax(maxValue - minValue);
    seekBar.setOnSeekBarChangeListener(this);

    // Starts from the stored value, falling back to the XML default.
    if (shouldPersist())
      value = getPersistedInt(defaultValue);
    setWidgetLayoutResource(R.layout.seekbar_preference);
  }

  private void readAttributes(AttributeSet attrs) {
    defaultValue = attrs.getAttributeIntValue(ANDROID_NS, DEFAULT_VALUE, 0);
    maxValue = attrs.getAttributeIntValue(ANDROID_NS, MAX_VALUE, 100);
    minValue = attrs.getAttributeIntValue(MY_NS, MIN_VALUE, 0);
    unitsLeft = getStringAttribute(attrs, MY_NS, UNITS_LEFT, "");
    // unitsRight falls back to the generic units attribute, and then to "".
    unitsRight = getStringAttribute(attrs, MY_NS, UNITS_RIGHT, getStringAttribute(
        attrs, MY_NS, UNITS, ""));
    // A missing or non-numeric interval keeps the step at 1.
    try {
      String intervalString = attrs.getAttributeValue(MY_NS, INTERVAL_VALUE);
      if (intervalString != null)
        interval = Integer.parseInt(intervalString);
    } catch (Exception e) {
      // do nothing
    }
  }

  /**
   * Puts the value and unit text into the bound views and sets the bar to value − min. A layout
   * lacking any of the ids stops the update quietly at that point.
   */
  protected void updateViews(View view) {

    try {
      valueText = view.findViewById(R.id.seekBarPrefValue);
      valueText.setText(String.valueOf(value));
      valueText.setMinimumWidth(30);

      seekBar.setProgress(value - minValue);

      TextView unitsRightView = view
          .findViewById(R.id.seekBarPrefUnitsRight);
      unitsRightView.setText(unitsRight);

      TextView unitsLeftView = view
          .findViewById(R.id.seekBarPrefUnitsLeft);
      unitsLeftView.setText(unitsLeft);
    } catch (Exception e) {
      // nothing to do
    }
  }

  @Override
  public void onBindView(View view) {
    super.onBindView(view);
    if (view != null) {
      // use the seekbar of the view we've been given
      seekBar = view.findViewById(R.id.seekBarPrefSeekBar);
      seekBar.setMax(maxValue - minValue);
      seekBar.setOnSeekBarChangeListener(this);
    }
    updateViews(view);

  }

  @Override
  protected View onCreateView(ViewGroup parent) {
    View view = super.onCreateView(parent);

    // Set orientation to vertical
    ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);

    return view;
  }

  @Override
  public void onDependencyChanged(Preference dependency,
      boolean disableDependent) {
    super.onDependencyChanged(dependency, disableDependent);

    // Disable movement of seek bar when dependency is false
    if (seekBar != null) {
      seekBar.setEnabled(!disableDependent);
    }
  }

  @Override
  protected Object onGetDefaultValue(TypedArray ta, int index) {
    return ta.getInt(index, defaultValue);
  }

  /**
   * Converts progress back to a value, clamps it to [min, max] and snaps in-range values to the
   * nearest multiple of interval. Example with min 0, max 100, interval 5 and progress 62: 62 / 5
   * = 12.4 rounds to 12, giving 60. If the listener rejects the value, the bar moves back to the
   * stored value. Otherwise the value is stored, shown and persisted.
   */
  @Override
  public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
    newValue += minValue;
    if (newValue > maxValue)
      newValue = maxValue;
    else if (newValue < minValue)
      newValue = minValue;
    else if (interval != 1 && newValue % interval != 0)
      // Rounding up past the maximum gives the maximum.
      newValue = Math.min(Math.round(((float) newValue) / interval) * interval, maxValue);

    // change rejected, revert to the previous value
    if (!callChangeListener(newValue)) {
      seek.setProgress(value - minValue);
      return;
    }

    // change accepted, store it
    value = newValue;
    valueText.setText(String.valueOf(newValue));
    persistInt(newValue);
  }

  /**
   * On restore, reads the persisted int, or uses 0 when not persisting. Otherwise parses the
   * supplied default from its string form, persists it and adopts it.
   */
  @Override
  protected void onSetInitialValue(boolean restore, Object defaultValue) {
    super.onSetInitialValue(restore, defaultValue);
    if (restore) {
      value = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
    } else {
      if (defaultValue != null) {
        try {
          int intValue = Integer.parseInt(defaultValue.toString());
          persistInt(intValue);
          value = intValue;
        } catch (ClassCastException e) {
          value = this.defaultValue;
        }

      }
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seek) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seek) {
    // Notifies once when the drag ends, so the views are refreshed with the final value rather
    // than on every step.
    notifyChanged();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    seekBar.setEnabled(enabled);
  }

}
