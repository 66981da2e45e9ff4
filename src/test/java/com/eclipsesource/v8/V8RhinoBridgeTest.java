package com.eclipsesource.v8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The V8 replacement runs a script the way the form validator and the route and workflow
 * analyzers do: a global function, arguments parsed by the script's JSON.parse, the result read
 * back with J2V8's types.
 */
public class V8RhinoBridgeTest {

    @Test
    public void scriptFunctionGetsParsedArgumentsAndReturnsConvertibleObject() {
        V8 runtime = V8.createV8Runtime();
        runtime.executeVoidScript("var validate = function(values, metadata) {"
                + " return {valid: values.length > 2, count: metadata.items.length,"
                + " ratio: metadata.items[0] / 4, name: metadata.name,"
                + " items: metadata.items.map(x => ({n: x})), missing: metadata.none}; }");
        V8Object json = runtime.getObject("JSON");
        V8Object metadata = json.executeObjectFunction("parse",
                new V8Array(runtime).push("{\"name\":\"form\",\"items\":[1,2,3]}"));

        V8Object result = (V8Object) runtime.executeFunction("validate",
                new V8Array(runtime).push("abc").push(metadata));

        assertArrayEquals(new String[] {"valid", "count", "ratio", "name", "items", "missing"},
                result.getKeys());
        assertTrue(result.getBoolean("valid"));
        assertEquals(V8Value.INTEGER, result.getType("count"));
        assertEquals(3, result.getInteger("count"));
        assertEquals(V8Value.DOUBLE, result.getType("ratio"));
        assertEquals(0.25, result.getDouble("ratio"), 0);
        assertEquals("form", result.getString("name"));
        V8Array items = result.getArray("items");
        assertEquals(3, items.length());
        assertEquals(2, ((V8Object) items.get(1)).get("n"));
        assertTrue(((V8Object) result.get("missing")).isUndefined());
        runtime.release();
    }
}
