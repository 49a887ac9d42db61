package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for the host platform: org permissions, read from the user's bos_user row (flag
 * allorgperm, entry rows permorgs with org). An unknown user holds no permission.
 */
public class PermissionServiceHelper {

    public static HasPermOrgResult getUserHasPermOrgs(long userId, boolean includeSub) {
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        List<Long> orgIds = new ArrayList<>();
        if (user == null) {
            return new HasPermOrgResult(false, orgIds);
        }
        for (DynamicObject row : user.getDynamicObjectCollection("permorgs")) {
            orgIds.add(row.getLong("org"));
        }
        return new HasPermOrgResult(user.getBoolean("allorgperm"), orgIds);
    }
}
