// Stand-in for the support library's FragmentManager: wraps a framework FragmentManager that holds the fragments' Hosts.
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(platform.beginTransaction());
    }
}
