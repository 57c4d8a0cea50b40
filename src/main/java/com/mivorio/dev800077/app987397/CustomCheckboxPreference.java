/*
 * A checkbox preference whose title may wrap onto several lines instead of being cut to a single
 * line.
 */
package com.mivorio.dev800077.app987397;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomCheckboxPreference extends CheckBoxPreference {

    public CustomCheckboxPreference(Context context) {
        super(context);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The bound layout may have no view with this id. In that case findViewById gives null and
        // the title is left as the parent class styled it.
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        if (titleView != null) {
            // This runs after super.onBindViewHolder, so it overrides any single-line setting the
            // parent applied during binding.
            titleView.setSingleLine(false);
        }
    }

}
