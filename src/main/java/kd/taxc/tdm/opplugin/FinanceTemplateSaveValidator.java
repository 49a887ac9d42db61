package kd.taxc.tdm.opplugin;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * Save checks of a finance template: it needs at least one entry row, and no two rows may share a
 * number.
 */
public class FinanceTemplateSaveValidator extends AbstractValidator {

    public static final String ENTRYENTITY = "entryentity";

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObjectCollection entryEntitys = dataEntity.getDataEntity().getDynamicObjectCollection(ENTRYENTITY);
            if (entryEntitys.isEmpty()) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请至少录入一行分录。",
                        "FinanceTemplateSaveValidator_0", "taxc-tdm-opplugin"));
                continue;
            }
            // Counts the rows of each number; every number used more than once gives one error.
            Map<String, Integer> numberCount = new LinkedHashMap<>(16);
            for (DynamicObject entry : entryEntitys) {
                String number = entry.getString("number");
                if (StringUtils.isNotBlank(number)) {
                    numberCount.merge(number, 1, Integer::sum);
                }
            }
            for (Map.Entry<String, Integer> row : numberCount.entrySet()) {
                if (row.getValue() > 1) {
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("分录存在相同的编码：%s。",
                            "FinanceTemplateSaveValidator_1", "taxc-tdm-opplugin"), row.getKey()));
                }
            }
        }
    }
}
