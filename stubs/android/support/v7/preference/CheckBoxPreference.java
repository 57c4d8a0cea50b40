/* Stand-in for the support library's preference CheckBoxPreference: hands on to android.preference.CheckBoxPreference. */
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CheckBoxPreference extends android.preference.CheckBoxPreference {
    public CheckBoxPreference(Context context) { super(context); }
    public CheckBoxPreference(Context context, AttributeSet attrs) { super(context, attrs); }
    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) { super(context, attrs, defStyleAttr, defStyleRes); }

    /** The framework binds the row here; the support library's subclasses bind in onBindViewHolder. */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        onBindViewHolder(new PreferenceViewHolder(view));
    }

    /**
     * Binds nothing here, unlike the support library's.
     */
    public void onBindViewHolder(PreferenceViewHolder holder) { }
}
