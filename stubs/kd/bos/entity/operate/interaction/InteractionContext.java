package kd.bos.entity.operate.interaction;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform: what an operation hands back to the client to show.
 */
public class InteractionContext {

    private final Map<String, String> custShowParameter = new LinkedHashMap<>();

    public Map<String, String> getCustShowParameter() {
        return custShowParameter;
    }
}
