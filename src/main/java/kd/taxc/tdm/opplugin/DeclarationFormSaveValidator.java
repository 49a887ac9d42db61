/*
 * Validator used by the declaration save operation that checks only on submit. Each bill must have
 * at least one entry row, and no itemno may appear on more than one row. For any other operate
 * key, validate adds no errors.
 */
package kd.taxc.tdm.opplugin;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

import org.apache.commons.collections.CollectionUtils;

/**
 * 纳税申报表 -保存校验器
 *
 *
 */
public class DeclarationFormSaveValidator extends AbstractValidator {
    public static final String ENTRYENTITY = "entryentity";
    @Override
    public void validate() {
        if ("submit".equalsIgnoreCase(this.getOperateKey())) {
            checkBeforeSubmit();
        }
    }

    /**
     * 提交前校验
     */
    protected void checkBeforeSubmit(){
        for (ExtendedDataEntity  dataEntity : this.dataEntities) {
            DynamicObject currentObj = dataEntity.getDataEntity();
            DynamicObjectCollection entryEntitys = currentObj.getDynamicObjectCollection(ENTRYENTITY);
            // A bill with no rows gets one error and skips the duplicate check.
            if (!CollectionUtils.isNotEmpty(entryEntitys)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“商品明细”。",
                        "DeclarationFormSaveValidator_1", "taxc-tdm-opplugin"));
                continue;
            }
            // Rows are grouped by itemno, and each item number shared by two or more rows yields
            // one message naming it. For example, rows with itemno 1, 1 and 2 produce a single
            // message for 1.
            Map<String,List<DynamicObject>> itemgroup = entryEntitys.stream().collect(Collectors.groupingBy(s->s.getString("itemno")));
            for(Map.Entry<String,List<DynamicObject>> row : itemgroup.entrySet()){
                if (row.getValue().size()>1){
                    this.addErrorMessage(dataEntity,String.format(ResManager.loadKDString("商品明细存在相同的项号：%s。",
                            "DeclarationFormSaveValidator_0", "taxc-tdm-opplugin"),row.getKey()));
                }
            }
        }
    }
}
