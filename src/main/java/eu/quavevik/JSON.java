package eu.quavevik;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A parsed JSON value; key() steps into an object, stringValue() reads the value as text.
 */
public final class JSON {

    private final Object value;

    public JSON(String text) throws JSONException {
        value = new JSONTokener(text).nextValue();
    }

    private JSON(Object value) {
        this.value = value;
    }

    /**
     * @return the member called name, holding null when there is none
     */
    public JSON key(String name) {
        // Only an object can be stepped into; any other value, or the null from a missing member,
        // throws.
        return new JSON(((JSONObject) value).opt(name));
    }

    public String stringValue() {
        // A JSON null member gives the text "null".
        return value == null ? null : value.toString();
    }
}
