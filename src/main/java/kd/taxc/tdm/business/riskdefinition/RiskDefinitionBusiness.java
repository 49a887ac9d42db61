/*
 * Finds the risk definitions (tdm_risk_definition) that use an element: first their ids through a
 * light query, then the whole definitions, loaded by those ids.
 */
package kd.taxc.tdm.business.riskdefinition;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Queries on risk definitions.
 */
public class RiskDefinitionBusiness {

    private static final String ENTITY = "tdm_risk_definition";

    /**
     * The ids of the risk definitions that name the element in an entry row, each once.
     */
    public static List<Long> getRiskDefinitionIdByElementId(long elementId) {
        QFilter filter = new QFilter("entryentity.element", QCP.equals, elementId);
        // A definition with several entry rows naming the element comes back once per row, so
        // distinct keeps each id once, in first-seen order.
        return QueryServiceHelper.query(ENTITY, "id", filter.toArray()).stream()
                .map(row -> row.getLong("id"))
                .distinct()
                .collect(Collectors.toList());
    }

    public static DynamicObject[] getRiskDefinitionById(List<Long> ids) {
        // Loads by primary key with the entity type from the metadata cache, not a field list.
        return BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType(ENTITY));
    }
}
