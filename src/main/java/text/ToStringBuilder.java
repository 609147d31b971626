/*
 * Formats a class name followed by the appended values in braces; head is an empty sentinel, so
 * the values start at head.next.
 */
package text;

import holder.ValueHolder;

/**
 * Builds "Name{value, value}" from a chain of ValueHolders that callers append at {@code tail}.
 */
public final class ToStringBuilder {
    private final String className;
    private final ValueHolder head = new ValueHolder();
    public ValueHolder tail = head;

    public ToStringBuilder(String className) {
        this.className = className;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(className).append('{');
        // The separator starts empty so no comma precedes the first value: values 1 and x give
        // Name{1, x}, and no values give Name{}.
        String separator = "";
        for (ValueHolder holder = head.next; holder != null; holder = holder.next) {
            builder.append(separator).append(holder.value);
            separator = ", ";
        }
        return builder.append('}').toString();
    }
}
