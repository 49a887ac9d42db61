package kd.taxc.tdm.common.helper;

import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * Asks the licence server whether an org may use an app.
 */
public class LicenseCheckServiceHelper {

    /**
     * True when the org holds no licence for the app (a missing org holds none). The entity is
     * not needed for the answer.
     */
    public static boolean check(Long orgId, String entity, String appId) {
        return orgId == null || !LicenseServiceHelper.isOrgLicensed(orgId, appId);
    }
}
