/*
 * Guards and prepares the save of development land info bills. On save, the validator first
 * batch-loads what every bill needs: the org ids with a usable tax main record, the
 * project-to-taxorg and stage-to-project mappings, and the stored copies of the bills' entry rows.
 * It then checks each bill in turn for its org, its project's ownership, its stage's ownership,
 * and finally each entry's bgdjsq period against declared periods and duplicate months. Bills that
 * pass reach beginOperationTransaction, which sorts their entries by bgdjsq, renumbers seq and
 * writes the stage's area total into dsjrzksmjtb.
 */
package kd.taxc.tdm.opplugin.realestateRevCost;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tdm.business.realestateRevCost.DevLandInfoBusiness;

public class DevLandInfoOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Declares the fields read later so they are loaded onto the data entities; org, project
        // and stage feed the ownership checks and entryentity feeds the period checks.
        e.getFieldKeys().add("org");
        e.getFieldKeys().add("project");
        e.getFieldKeys().add("stage");
        e.getFieldKeys().add("entryentity");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                // Only the save operation is validated; any other operation key passes through
                // with no checks.
                String operateKey = this.getOperateKey();
                if ("save".equals(operateKey)) {
                    // 获取当前单据的项目和分期id
                    ArrayList<Long> projectids = new ArrayList<>();
                    // Ids are gathered across all bills first so the project and stage lookups
                    // below run once per batch rather than once per bill; null ids are added as
                    // they come.
                    ArrayList<Long> stageids = new ArrayList<>();
                    for(ExtendedDataEntity dataEntity : dataEntities){
                        Long project= (Long) dataEntity.getDataEntity().get("project.id");
                        Long stage= (Long) dataEntity.getDataEntity().get("stage.id");
                        projectids.add(project);
                        stageids.add(stage);
                    }
                    //查询已审核、可用的组织纳税主体Id
                    TaxResult<List<Long>> listTaxResult = TaxcMainDataServiceHelper.queryTaxcMainOrgIds();
                    // A null data list yields an empty set, which makes every bill that has an org
                    // fail the first check below.
                    HashSet<Long> taxcMainOrgIds = listTaxResult.getData() != null ? new HashSet<>(listTaxResult.getData()) : new HashSet<>();
                    DynamicObjectCollection queryProjectByIds = DevLandInfoBusiness.queryProjectByIds(projectids);
                    // On a repeated project id the merge function keeps the first row, so toMap
                    // does not throw IllegalStateException for duplicate keys; the stage map below
                    // does the same.
                    Map<Long, Long> proToOrgMap = queryProjectByIds.stream().collect(Collectors.toMap((row) -> {
                        return row.getLong("id");
                    }, (row) -> {
                        return row.getLong("taxorg");
                    }, (oldValue, newValue) ->
                             oldValue));
                    DynamicObjectCollection queryStageByIds = DevLandInfoBusiness.queryStageByIds(stageids);
                    Map<Long, Long> stageToProMap = queryStageByIds.stream().collect(Collectors.toMap((row) -> {
                        return row.getLong("id");
                    }, (row) -> {
                        return row.getLong("taxproject");
                    }, (oldValue, newValue) ->
                             oldValue));
                    // Only bills that already have a primary key are loaded; these stored copies
                    // let saved entries be compared with their previous bgdjsq.
                    List<Object> ids = Arrays.stream(dataEntities)
                            .map(entity -> entity.getBillPkId())
                            .filter(id -> id != null)
                            .collect(Collectors.toList());
                    DynamicObject[] load = BusinessDataServiceHelper.load(ids.toArray(), MetadataServiceHelper
                            .getDataEntityType("tdm_develop_land_info"));
                    // Entries of all loaded bills are grouped by entry id, and only the first row
                    // of each group is read below.
                    Map<Object, List<DynamicObject>> entryIdMap = Arrays.stream(load)
                            .flatMap(obj -> obj.getDynamicObjectCollection("entryentity").stream())
                            .collect(Collectors.groupingBy(item -> item.get("id")));
                    for(ExtendedDataEntity dataEntity : dataEntities){
                        DynamicObject dynamicObject = dataEntity.getDataEntity();
                        Long orgid = (Long)dataEntity.getDataEntity().get("org.id");
                        Long project= (Long) dataEntity.getDataEntity().get("project.id");
                        Long stage= (Long) dataEntity.getDataEntity().get("stage.id");
                        // 当前单据所属组织没有对应已审核、可用的纳税主体数据，不能保存
                        if (orgid != null && !taxcMainOrgIds.contains(orgid)) {
                            String msg = ResManager.loadKDString("该组织纳税主体未审核或不可用，请检查。", "DevLandInfoOpPlugin_0", "taxc-tdm-opplugin");
                            addFatalErrorMessage(dataEntity, msg);
                            continue;
                        }
                        // If the bill has no project, the lookup returns null and this check
                        // fails, so a bill with an org also needs a project whose taxorg equals
                        // that org.
                        if (orgid != null && !orgid.equals(proToOrgMap.get(project))) {
                            String msg = ResManager.loadKDString("该税务项目不属于该税务组织，请检查。", "DevLandInfoOpPlugin_1", "taxc-tdm-opplugin");
                            addFatalErrorMessage(dataEntity, msg);
                            continue;
                        }
                        // 当前项目分期不属于当前项目，不能保存
                        if (project != null && !project.equals(stageToProMap.get(stage))) {
                            String msg = ResManager.loadKDString("该工程项目分期不属于该税务项目，请检查。", "DevLandInfoOpPlugin_2", "taxc-tdm-opplugin");
                            addFatalErrorMessage(dataEntity, msg);
                            continue;
                        }
                        DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("entryentity");
                        boolean valid = true;
                        // Holds each entry's bgdjsq formatted as yyyy-MM, so two entries in the
                        // same month collide even when their days differ.
                        HashSet<String> sqSet = new HashSet<>();
                        for(DynamicObject object : dynamicObjectCollection){
                            Long entryid = object.getLong("id");
                            Date bgdjsq = object.getDate("bgdjsq");
                            // New entries (id null or 0) are always checked against declared
                            // periods; saved entries are checked only when their bgdjsq differs
                            // from the stored value, so an unchanged saved period that is already
                            // declared does not block the save.
                            if(entryid == null|| entryid == 0){
                                boolean declared = DevLandInfoBusiness.isDeclared(bgdjsq, orgid,false);
                                if(declared){
                                    String msg = ResManager.loadKDString("登记期间数据已申报，无法登记修改信息。", "DevLandInfoOpPlugin_3", "taxc-tdm-opplugin");
                                    addFatalErrorMessage(dataEntity, msg);
                                    valid = false;
                                    // The break stops at the first failing entry, so each bill
                                    // reports at most one entry-level error.
                                    break;
                                }
                            }else {
                                // An entry id not found among the stored rows skips the
                                // declared-period check entirely and goes straight to the
                                // duplicate-month check.
                                if(entryIdMap.containsKey(entryid)){
                                    DynamicObject storedEntry = entryIdMap.get(entryid).get(0);
                                    if (bgdjsq != null
                                            && !bgdjsq.equals(storedEntry.getDate("bgdjsq"))) {
                                        boolean declared = DevLandInfoBusiness.isDeclared(bgdjsq, orgid,false);
                                        if(declared){
                                            String msg = ResManager.loadKDString("登记期间数据已申报，无法登记修改信息。", "DevLandInfoOpPlugin_3", "taxc-tdm-opplugin");
                                            addFatalErrorMessage(dataEntity, msg);
                                            valid = false;
                                            break;
                                        }

                                    }
                                }
                            }
                            String format = DateUtils.format(bgdjsq, "yyyy-MM");
                            if(sqSet.contains(format)){
                                String msg = ResManager.loadKDString("该单据已存在相同变更登记属期的数据。", "DevLandInfoOpPlugin_4", "taxc-tdm-opplugin");
                                addFatalErrorMessage(dataEntity, msg);
                                valid = false;
                                break;
                            }
                            sqSet.add(format);
                        }
                    }
                }
            }
        });
    }

    /**
     * @description: 事务开始时处理
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Runs inside the save transaction after validation, so only bills that passed are
        // reordered and given an area total.
        String operationKey = e.getOperationKey();
        if ("save".equals(operationKey)) {
            DynamicObject[] dataEntities = e.getDataEntities();
            for (DynamicObject dataEntity : dataEntities) {
                DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
                // Entries are sorted by bgdjsq in ascending order, rows without a date first.
                entryentity.sort((first,second)->{
                    if(first.getDate("bgdjsq") == null && second.getDate("bgdjsq") != null ){
                        return -1;
                    } else if(first.getDate("bgdjsq") != null && second.getDate("bgdjsq") == null){
                        return 1;
                    } else if(first.getDate("bgdjsq") == null){
                        return 0;
                    } else {
                        return first.getDate("bgdjsq").compareTo(second.getDate("bgdjsq"));
                    }
                });
                // seq is rewritten as 1..n after sorting so the stored order follows bgdjsq; for
                // example entries with periods 5, none and 2 end up numbered none=1, 2=2, 5=3.
                for (int i = 0; i < entryentity.size(); i++) {
                    DynamicObject obj = entryentity.get(i);
                    obj.set("seq", i+1);
                }
                //  按照分期查询面积合计
                Long stage = (Long)dataEntity.get("stage_id");
                // The total comes from the stage's rooms via queryRoomsByStage and replaces
                // whatever dsjrzksmjtb held before.
                BigDecimal areaSum = DevLandInfoBusiness.queryRoomsByStage(stage);
                // 面积合计回写到单据
                dataEntity.set("dsjrzksmjtb", areaSum);
            }
        }
    }

}
