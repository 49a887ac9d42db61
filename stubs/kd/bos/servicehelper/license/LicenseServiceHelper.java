package kd.bos.servicehelper.license;

/**
 * Stand-in for the host platform's licence server. It always refuses: no org holds a licence for
 * any app, and no setting, key or date changes that.
 */
public class LicenseServiceHelper {

    public static boolean isOrgLicensed(long orgId, String appId) {
        return false;
    }
}
