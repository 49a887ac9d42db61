package kd.taxc.tdm.common.entity;

/**
 * The outcome of a period check: whether it passed and, when not, the message to show.
 */
public class CheckTimeDTO {

    private final boolean result;
    private final String messqge;

    public CheckTimeDTO(boolean result, String messqge) {
        this.result = result;
        this.messqge = messqge;
    }

    public boolean isResult() {
        return result;
    }

    public String getMessqge() {
        return messqge;
    }
}
