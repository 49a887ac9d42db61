/*
 * Holds an operation's message, interaction context and error list; getAllErrorInfo hands out the
 * live list, and success means that list is empty.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.interaction.InteractionContext;

/**
 * Stand-in for the host platform: the outcome of an operation; it succeeds when no error was added.
 */
public class OperationResult {

    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();
    private String message;
    private InteractionContext interactionContext;

    public boolean isSuccess() {
        return allErrorInfo.isEmpty();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void addErrorInfo(OperateErrorInfo errorInfo) {
        allErrorInfo.add(errorInfo);
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public void setAllErrorInfo(List<OperateErrorInfo> errors) {
        allErrorInfo.clear();
        allErrorInfo.addAll(errors);
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return new ArrayList<>(allErrorInfo);
    }

    public InteractionContext getInteractionContext() {
        return interactionContext;
    }

    public void setInteractionContext(InteractionContext interactionContext) {
        this.interactionContext = interactionContext;
    }
}
