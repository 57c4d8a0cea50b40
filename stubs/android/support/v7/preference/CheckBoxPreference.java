/* Stand-in for the support library's preference CheckBoxPreference: hands on to android.preference.CheckBoxPreference. */
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBoxPreference extends android.preference.CheckBoxPreference {
    public CheckBoxPreference(Context context) { super(context); }
    public CheckBoxPreference(Context context, AttributeSet attrs) { super(context, attrs); }
    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) { super(context, attrs, defStyleAttr, defStyleRes); }
    public void onBindViewHolder(PreferenceViewHolder holder) { throw new UnsupportedOperationException("SKELETON"); }
}
