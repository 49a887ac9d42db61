/*
 * Runs one operation. A validator, or the validators a plugin adds, checks every row, and any row
 * with an error is dropped. If no rows remain, the result returns before any plugin transaction
 * event or store write. The plugin's before and begin events may replace the rows. Only save,
 * submit and delete touch DataStore.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Stand-in for the host platform: the lifecycle of one operation on an entity's rows, as the host
 * runs it when a user saves, submits, deletes or runs any other operation.
 */
public final class OperationHost {

    private OperationHost() {
    }

    /**
     * Runs the operation with the given operation plugin or validator attached (or none).
     * Save and submit store the rows as they stand after the plugin's events, delete removes them,
     * any other key changes nothing beyond what the plugin did.
     */
    public static OperationResult execute(Object attached, String entity, String operationKey,
                                          OperateOption option, DynamicObject[] rows) {
        OperationResult result = new OperationResult();
        AbstractOperationServicePlugIn plugin = null;
        AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs(rows);
        if (attached instanceof AbstractValidator) {
            validatorsArgs.addValidator((AbstractValidator) attached);
        } else if (attached != null) {
            plugin = (AbstractOperationServicePlugIn) attached;
            plugin.initialize(option, result);
            plugin.onPreparePropertys(new PreparePropertysEventArgs());
            plugin.onAddValidators(validatorsArgs);
        }
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[rows.length];
        for (int i = 0; i < rows.length; i++) {
            dataEntities[i] = new ExtendedDataEntity(rows[i], i);
        }
        Set<Integer> failed = new HashSet<>();
        for (AbstractValidator validator : validatorsArgs.getValidators()) {
            validator.initialize(entity, operationKey, option, dataEntities);
            validator.validate();
            for (ValidationErrorInfo error : validator.getValidateErrors()) {
                result.addErrorInfo(error);
                failed.add(error.getDataEntityIndex());
            }
        }
        List<DynamicObject> passed = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            if (!failed.contains(i)) {
                passed.add(rows[i]);
            }
        }
        if (passed.isEmpty()) {
            return result;
        }
        rows = passed.toArray(new DynamicObject[0]);
        if (plugin != null) {
            BeforeOperationArgs before = new BeforeOperationArgs(operationKey, rows);
            plugin.beforeExecuteOperationTransaction(before);
            BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(operationKey, before.getDataEntities());
            plugin.beginOperationTransaction(begin);
            rows = begin.getDataEntities();
        }
        if ("save".equals(operationKey) || "submit".equals(operationKey)) {
            SaveServiceHelper.save(rows);
        } else if ("delete".equals(operationKey)) {
            List<Object> ids = new ArrayList<>();
            for (DynamicObject row : rows) {
                ids.add(row.getPkValue());
            }
            DataStore.delete(entity, ids);
        }
        if (plugin != null) {
            plugin.endOperationTransaction(new EndOperationTransactionArgs(operationKey, rows));
            plugin.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, rows));
        }
        return result;
    }
}
