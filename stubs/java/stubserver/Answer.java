/*
 * Part of the stand-in for the account/pay server (see AccountServer): a JSON object written by
 * hand, since org.json exists only inside Android. Numbers are written as numbers, everything
 * else as an escaped string.
 */
package stubserver;

class Answer {
    private final StringBuilder body = new StringBuilder();

    Answer put(String key, Object value) {
        if (body.length() > 0) {
            body.append(',');
        }
        body.append(quote(key)).append(':');
        if (value instanceof Number) {
            body.append(value);
        } else {
            body.append(quote(String.valueOf(value)));
        }
        return this;
    }

    @Override
    public String toString() {
        return "{" + body + "}";
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
