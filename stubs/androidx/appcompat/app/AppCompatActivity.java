// Stand-in for androidx.appcompat's AppCompatActivity (androidx.appcompat is not served here).
// The screens only extend it and call plain android.app.Activity members, so an Activity is enough.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
