package kd.taxc.tdm.business.perm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.taxc.tdm.business.org.TaxcOrgBusiness;

/**
 * Organization permissions of users.
 */
public class TaxcPermBusiness {

    /**
     * The ids of the organizations on which the user holds permission; a user with permission on
     * every organization gets all enabled tax organizations.
     */
    public static List<Long> getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(userId, true);
        if (result.hasAllOrgPerm()) {
            return TaxcOrgBusiness.getAllTaxcOrgIds();
        }
        return result.getHasPermOrgs() == null ? new ArrayList<>() : new ArrayList<>(result.getHasPermOrgs());
    }
}
