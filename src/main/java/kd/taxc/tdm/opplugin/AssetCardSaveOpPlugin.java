/*
 * Validates asset cards on save by checking that the organizations, taxation system, tax area and
 * asset code agree. The checks run in a fixed order. The tax org must be related to the accounting
 * org, and the taxation system must be in the tax org's entry rows. An optional tax area must be
 * listed under that system's row, and the asset code must belong to an enabled tdm_asset_data row
 * for the accounting org. Each failure skips the remaining checks, so a card gets at most one
 * message.
 */
package kd.taxc.tdm.opplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bos.orgrelation.OrgRelationDataServiceHelper;

/**
 * @desc 资产卡片保存插件
 */
public class AssetCardSaveOpPlugin extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject object = dataEntity.getDataEntity();

                    // taxorg, accountorg, taxationsys and assetdata are read without null checks,
                    // so they must be filled. Only taxarea may be empty.
                    DynamicObject taxorg = object.getDynamicObject("taxorg");
                    long taxOrgId = taxorg.getLong("id");

                    DynamicObject accountorg = object.getDynamicObject("accountorg");
                    long accountOrgId = accountorg.getLong("id");

                    DynamicObject taxationsys = object.getDynamicObject("taxationsys");
                    long taxationsysId = taxationsys.getLong("id");

                    Object taxarea = object.get("taxarea");

                    DynamicObject assetdata = object.getDynamicObject("assetdata");

                    //税务组织须属于该核算组织对应的税务组织
                    TaxResult<List<Long>> taxcOrgIdByAccountingOrgIds = OrgRelationDataServiceHelper.getTaxcOrgIdByAccountingOrgId(accountOrgId);
                    // Called once per entity. For example, if accounting org 100 maps to tax orgs
                    // [5, 7], a card with tax org 9 fails here.
                    List<Long> ids = taxcOrgIdByAccountingOrgIds.getData();
                    if (!ids.contains(taxOrgId)) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("税务组织与核算组织关系不匹配，请重新录入。", "AssetCardSaveOpPlugin_0", "taxc-tdm-opplugin"));
                        continue;
                    }

                    // Loads the bastax_taxorg record whose org equals the card's tax org; each of
                    // its entryentity rows holds one taxation system and its tax areas.
                    DynamicObject taxorgObject = BusinessDataServiceHelper.loadSingle("bastax_taxorg", new QFilter[]{new QFilter("org", "=", taxOrgId)});

                    // Taxation system ids from every entry row; a card passes if its system
                    // appears in any row.
                    List<Long> taxationsysIds = taxorgObject.getDynamicObjectCollection("entryentity").stream().map(item -> item.getDynamicObject("entry_taxationsys").getLong("id")).collect(Collectors.toList());
                    if (!taxationsysIds.contains(taxationsysId)) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("税务组织与税收制度不匹配，请重新录入。", "AssetCardSaveOpPlugin_1", "taxc-tdm-opplugin"));
                        continue;
                    }

                    if (Objects.nonNull(taxarea)) {
                        // Takes only the first entry row for the card's taxation system, so areas
                        // listed in a later row for the same system are not seen.
                        Optional<DynamicObject> taxationsysObj = taxorgObject.getDynamicObjectCollection("entryentity").stream().filter(item -> item.getDynamicObject("entry_taxationsys").getLong("id") == taxationsysId).findFirst();
                        if (!taxationsysObj.isPresent()) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("税收制度与税收辖区不匹配，请重新录入。", "AssetCardSaveOpPlugin_2", "taxc-tdm-opplugin"));
                            continue;
                        }
                        // Area ids come from fbasedataid_id of the row's entry_taxarea collection;
                        // orElseGet yields an empty list, which fails every area.
                        List<Long> taxareaIds = taxationsysObj.map(dynamicObject -> dynamicObject.getDynamicObjectCollection("entry_taxarea").stream().map(item -> item.getLong("fbasedataid_id")).collect(Collectors.toList())).orElseGet(ArrayList::new);
                        // The cast is done here because taxarea was read as a plain Object and is
                        // known to be non-null only inside this block.
                        long taxareaId = ((DynamicObject) taxarea).getLong("id");
                        if (!taxareaIds.contains(taxareaId)) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("税收制度与税收辖区不匹配，请重新录入。", "AssetCardSaveOpPlugin_2", "taxc-tdm-opplugin"));
                            continue;
                        }
                    }

                    // 资产编码须属于该核算组织下已启用的资产数据
                    QFilter enableFilter = new QFilter("enable", "=", "1");
                    // Matches tdm_asset_data rows whose taxorg field equals the card's accounting
                    // org id, combined with the enable = "1" filter.
                    QFilter accountOrgFilter = new QFilter("taxorg", "=", accountOrgId);
                    // Fetches only the assetcode column, and runs once per entity.
                    DynamicObjectCollection assetDataList = QueryServiceHelper.query("tdm_asset_data", "assetcode", new QFilter[]{enableFilter, accountOrgFilter});
                    List<String> assetcodeList = assetDataList.stream().map(item -> item.getString("assetcode")).collect(Collectors.toList());
                    // Matching is by code string, not by the referenced asset's id.
                    if (!assetcodeList.contains(assetdata.getString("assetcode"))) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("资产编码与核算组织不匹配，请重新录入。", "AssetCardSaveOpPlugin_3", "taxc-tdm-opplugin"));
                    }
                }
            }
        });
    }
}
