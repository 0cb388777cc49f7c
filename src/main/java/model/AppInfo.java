package model;

/**
 * One promoted app from the promotion server's list: its name and its package.
 */
public class AppInfo {
    private final String appName;
    private final String packageName;

    public AppInfo(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    /** The app's store page, built as the app's own share text builds it. */
    public String getStoreLink() {
        // The package name is appended as it is, not URL-encoded.
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }
}
