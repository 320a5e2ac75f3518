// Stand-in for the support library's AppCompatActivity: empty for now, only the class hierarchy exists.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
