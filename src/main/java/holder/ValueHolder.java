package holder;

/**
 * One value of a ToStringBuilder's chain.
 */
public final class ValueHolder {
    public Object value;
    public ValueHolder next;
}
