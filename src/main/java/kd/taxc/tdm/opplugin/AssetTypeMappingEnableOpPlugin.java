/*
 * Stops enabling an asset-type mapping when another usable mapping exists for the same taxation
 * system and tax area. The clash can be with a stored mapping or with an earlier entity in the
 * same batch. onPreparePropertys loads the two reference fields so the validator can read them.
 * The validator then builds one key from the two ids and checks it against
 * AssetTypeMappingServiceHelper and a set of keys already seen in the batch.
 */
package kd.taxc.tdm.opplugin;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.tdm.business.depreciation.AssetTypeMappingServiceHelper;

/**
 * @desc 资产类别映射关系启用插件
 */
public class AssetTypeMappingEnableOpPlugin extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Adds the two fields to the loaded properties so getDynamicObject below finds them in the
        // operation's data.
        e.getFieldKeys().add("taxationsys");
        e.getFieldKeys().add("taxarea");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                //本批次中已出现的税制与辖区组合
                Set<String> taxKeys = new HashSet<>(10);

                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject object = dataEntity.getDataEntity();
                    String entity = this.getEntityKey();
                    String number = object.getString("number");
                    DynamicObject taxationsys = object.getDynamicObject("taxationsys");
                    DynamicObject taxarea = object.getDynamicObject("taxarea");
                    // A missing reference becomes id 0, so all mappings without a tax area share
                    // one key per system.
                    Long taxationsysId = taxationsys != null ? taxationsys.getLong("id") : 0L;
                    Long taxareaId = taxarea != null ? taxarea.getLong("id") : 0L;
                    // For example, system 12 with no area gives "12_0".
                    String taxKey = taxationsysId + "_" + taxareaId;

                    //是否存在已经启动的相同税制和辖区的资产类别映射
                    boolean isexist = AssetTypeMappingServiceHelper.isExistMapping(entity, number, taxationsysId, taxareaId);
                    //要求启用时相同税制和辖区的资产类别映射关系只能有1条
                    if (isexist || taxKeys.contains(taxKey)) {
                        // A fatal error, unlike the ordinary errors the asset card plugins raise.
                        addFatalErrorMessage(dataEntity, ResManager.loadKDString("启用失败，相同税制和辖区已存在可用的资产类别映射关系。",
                                "AssetTypeMappingEnableOpPlugin_0", "taxc-tdm-opplugin"));
                    }
                    // The key is added even when the entity failed. For example, if two entities
                    // share "12_0" and nothing is stored, the first passes and the second fails.
                    taxKeys.add(taxKey);
                }
            }
        });
    }
}
