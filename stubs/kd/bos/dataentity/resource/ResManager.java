package kd.bos.dataentity.resource;

/**
 * Stand-in for the host platform: localized texts. The stand-in has one language, so a text is
 * the text that the code gives.
 */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return text;
    }
}
