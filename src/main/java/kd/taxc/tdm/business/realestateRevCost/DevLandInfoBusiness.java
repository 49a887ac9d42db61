package kd.taxc.tdm.business.realestateRevCost;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Queries behind the develop land info bill: tax projects, stages, declarations and room areas.
 */
public class DevLandInfoBusiness {

    private static final String SUBMITTED = "C";

    /**
     * Rows with id and taxorg of the tax projects.
     */
    public static DynamicObjectCollection queryProjectByIds(List<Long> projectIds) {
        return QueryServiceHelper.query("bastax_taxproject", "id,taxorg", new QFilter("id", QCP.in, projectIds).toArray());
    }

    /**
     * Rows with id and taxproject of the project stages.
     */
    public static DynamicObjectCollection queryStageByIds(List<Long> stageIds) {
        return QueryServiceHelper.query("bastax_stage", "id,taxproject", new QFilter("id", QCP.in, stageIds).toArray());
    }

    /**
     * True when the organization has a declaration whose tax period holds the date; only
     * submitted declarations count unless includeDraft is set.
     */
    public static boolean isDeclared(Date period, Long orgId, boolean includeDraft) {
        if (period == null || orgId == null) {
            return false;
        }
        QFilter filter = new QFilter("org", QCP.equals, orgId);
        filter.and("skssqq", "<=", period);
        filter.and("skssqz", ">=", period);
        if (!includeDraft) {
            filter.and("billstatus", QCP.equals, SUBMITTED);
        }
        return QueryServiceHelper.exists("tcvat_nsrxx", filter.toArray());
    }

    /**
     * The total area of the rooms of the stage; zero when it has none.
     */
    public static BigDecimal queryRoomsByStage(Long stageId) {
        BigDecimal total = BigDecimal.ZERO;
        DynamicObjectCollection rooms = QueryServiceHelper.query("tdm_room_info", "area",
                new QFilter("stage", QCP.equals, stageId).toArray());
        for (DynamicObject room : rooms) {
            BigDecimal area = room.getBigDecimal("area");
            if (area != null) {
                total = total.add(area);
            }
        }
        return total;
    }
}
