package sure.miumax.dayton.model.enums;

/**
 * The filter types of an EQ band, each with the type code that the EQ record holds for it.
 */
public enum FilterType {
    PEAKING(0),
    LOW_PASS(3);

    private final int code;

    FilterType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the type with this code, or null for a code that no type here carries.
     */
    public static FilterType fromCode(int code) {
        for (FilterType type : values()) {
            if (type.code == code) return type;
        }
        return null;
    }
}
