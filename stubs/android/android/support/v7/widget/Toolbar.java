// Stand-in for appcompat's Toolbar: the framework Toolbar (title, navigation icon, menu), so it can be the activity's action bar.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
