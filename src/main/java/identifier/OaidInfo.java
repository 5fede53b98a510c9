package identifier;

/**
 * One OAID read: code 0 is a valid id, 4 an empty or all-zero id, -1 an unsupported device, and
 * other codes a failed read.
 */
public final class OaidInfo {
    public final int code;
    public final String oaid;

    public OaidInfo(int code, String oaid) {
        this.code = code;
        this.oaid = oaid;
    }
}
