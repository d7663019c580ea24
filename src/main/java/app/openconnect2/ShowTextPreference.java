/*
 * A dialog preference with an empty click handler, so tapping it opens nothing. setText stores
 * text, turning null into "", and then asks dependent preferences to re-check their state.
 */
package app.openconnect2;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class ShowTextPreference extends DialogPreference
{
    public ShowTextPreference(Context ctxt, AttributeSet attrs,
                              int defStyle)
    {
        super(ctxt, attrs, defStyle);
    }

    public ShowTextPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ShowTextPreference(Context context)
    {
        // Delegates with null attributes to the two-argument constructor.
        this(context, null);
    }

    @Override
    protected void onClick() {

    }

    public void setText(String text)
    {
        if (text == null) text = "";

        persistString(text);

        // Runs after each write, so dependents are re-evaluated against the new value.
        notifyDependencyChange(shouldDisableDependents());
    }
}
