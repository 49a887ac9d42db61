/*
 * When comparison results are deleted, turns each deleted record into an "id_schemeId" key and
 * submits one delete job that carries the whole list. onPreparePropertys loads scheme.id first,
 * because beginOperationTransaction reads that value from each entity.
 */
package kd.taxc.tdm.opplugin.datacompare;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.opplugin.prescripted.PreScriptedDeleteOp;
import kd.taxc.tdm.business.datacompare.DataCompareBizBusiness;

/**
 * 比对结果删除时提交删除任务
 */

public class DataCompareResultDeleteOp extends AbstractOperationServicePlugIn {
    private static final Log logger = LogFactory.getLog(PreScriptedDeleteOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Adds the scheme reference to the loaded fields so that each entity carries it when the
        // delete transaction begins.
        e.getFieldKeys().add("scheme.id");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] objects = e.getDataEntities();
        // Example: a result with id 101 under scheme 7 becomes the key "101_7".
        List<String> deletelist = Stream.of(objects).map(obj -> obj.getLong("id") + "_" + obj.getLong("scheme.id")).collect(Collectors.toList());
        // The job receives the keys under the single parameter name "deletelist".
        Map<String, Object> params = new HashMap<>(10);
        params.put("deletelist", deletelist);
        DataCompareBizBusiness.submitResultDeleteJob(params);
    }
}
