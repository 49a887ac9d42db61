/*
 * Blocks unaudit of declaration bills that already have write-off quantities. One query over
 * tdm_export_declaration finds which of the selected bills have an entry row with writeoffqty
 * above zero. Each selected bill whose billno is among those results gets an error.
 */
package kd.taxc.tdm.opplugin;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DeclarationBillUnauditValidator extends AbstractValidator {

  @Override
  public void validate() {
    List<Long> ids = Arrays.stream(this.dataEntities).map(s->{
      return s.getDataEntity().getLong("id");
    }).collect(Collectors.toList());
    QFilter filter = new QFilter("id","in",ids);
    filter.and(new QFilter("entryentity.writeoffqty",">",0L));
    DynamicObjectCollection colls = QueryServiceHelper.query("tdm_export_declaration","id,billno,entryentity.writeoffqty",new QFilter[]{filter});
    if(colls!=null && colls.size()>0){
      // Matching is by billno rather than by id. distinct drops the repeats left by bills with
      // several qualifying rows, since the query returns one row per matching entry.
      List<String> numbers = colls.stream().map(s->{return s.getString("billno");}).distinct().collect(Collectors.toList());
      String errormsg = ResManager.loadKDString("已存在核销数量，不能反审核。", "DeclarationBillUnauditValidator_0", "taxc-tdm-opplugin");
      for (ExtendedDataEntity dataEntity : this.dataEntities) {
        DynamicObject currentObj = dataEntity.getDataEntity();
        String billno = currentObj.getString("billno");
        if (numbers.contains(billno)){
          this.addErrorMessage(dataEntity, errormsg);
        }
      }
    }
  }
}
