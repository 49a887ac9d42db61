package kd.taxc.bdtaxr.opplugin.prescripted;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/**
 * Delete operation plugin of preset data. It adds nothing to the operation; other plugins use its
 * class as a logger name.
 */
public class PreScriptedDeleteOp extends AbstractOperationServicePlugIn {
}
