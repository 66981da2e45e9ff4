/*
 * Stand-in for the event queue of the Pridatra drive core (com.pridatra.internal.EventQueue). The
 * real queue belongs to the native engine, which cannot be had here; this one is plain Java and
 * works with the JDrive stand-in beside it.
 */
package com.pridatra.internal;

import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * A queue of the core's events that match a filter. Filters are the engine's small expressions:
 * {@code (true)}, {@code (eq argv.field 'x')}, {@code (and ...)}, and a list of such expressions
 * (its value is the last one's), e.g. {@code ((eq argv.eventType 'replicate'))}. {@code argv} is the
 * event's JSON object; dotted names reach nested fields.
 */
public class EventQueue {
    private static final String LOG_TAG = "EventQueue";

    private final Object mFilter;
    private final Deque<String[]> mEvents = new ArrayDeque<>();
    private String[] mLastEvent;

    public EventQueue(String filter) {
        this(filter, false, false);
    }

    /**
     * The stand-in runs no script callbacks, so the two callback flags change nothing.
     */
    public EventQueue(String filter, boolean persistCallbackFunctions, boolean throwOnCallbackError) {
        mFilter = parse(filter);
        JDrive.instance().addQueue(this);
    }

    public void close() {
        JDrive.instance().removeQueue(this);
        synchronized (this) {
            mEvents.clear();
        }
    }

    /**
     * Returns the oldest queued event, or null when there is none.
     */
    public synchronized String getEvent() {
        mLastEvent = mEvents.poll();
        return mLastEvent == null ? null : mLastEvent[0];
    }

    /**
     * Returns the time stamp (epoch ms) of the event getEvent returned last.
     */
    public synchronized String getEventTS(String evt) {
        return mLastEvent != null && mLastEvent[0].equals(evt) ? mLastEvent[1] : null;
    }

    /**
     * Queues the event if it passes the filter.
     */
    void offer(String evt, JSONObject argv, String ts) {
        boolean matches;
        try {
            matches = Boolean.TRUE.equals(eval(mFilter, argv));
        } catch (IllegalArgumentException e) {
            Log.exception(LOG_TAG, e.getMessage());
            matches = false;
        }
        if (matches) {
            synchronized (this) {
                mEvents.add(new String[] {evt, ts});
            }
        }
    }

    /** A quoted string of a filter. */
    private static final class Literal {
        final String value;

        Literal(String value) {
            this.value = value;
        }
    }

    private static Object parse(String filter) {
        int[] pos = {0};
        Object expression = read(filter, pos);
        skipSpaces(filter, pos);
        if (pos[0] != filter.length()) {
            throw new IllegalArgumentException("Unexpected text in filter: " + filter);
        }
        return expression;
    }

    private static void skipSpaces(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    /**
     * Reads one expression: a list in parentheses, a 'quoted' literal, or a symbol.
     */
    private static Object read(String s, int[] pos) {
        skipSpaces(s, pos);
        if (pos[0] >= s.length()) {
            throw new IllegalArgumentException("Unexpected end of filter: " + s);
        }
        char c = s.charAt(pos[0]);
        if (c == '(') {
            pos[0]++;
            List<Object> list = new ArrayList<>();
            for (skipSpaces(s, pos); pos[0] < s.length() && s.charAt(pos[0]) != ')'; skipSpaces(s, pos)) {
                list.add(read(s, pos));
            }
            if (pos[0] >= s.length()) {
                throw new IllegalArgumentException("Missing ) in filter: " + s);
            }
            pos[0]++;
            return list;
        }
        if (c == '\'') {
            int end = s.indexOf('\'', pos[0] + 1);
            if (end < 0) {
                throw new IllegalArgumentException("Missing ' in filter: " + s);
            }
            Literal literal = new Literal(s.substring(pos[0] + 1, end));
            pos[0] = end + 1;
            return literal;
        }
        int start = pos[0];
        while (pos[0] < s.length() && "() '".indexOf(s.charAt(pos[0])) < 0 && !Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
        if (start == pos[0]) {
            throw new IllegalArgumentException("Unexpected ) in filter: " + s);
        }
        return s.substring(start, pos[0]);
    }

    private static Object eval(Object expression, JSONObject argv) {
        if (expression instanceof Literal) {
            return ((Literal) expression).value;
        }
        if (expression instanceof String) {
            String symbol = (String) expression;
            if (symbol.equals("true") || symbol.equals("false")) {
                return Boolean.valueOf(symbol);
            }
            if (symbol.startsWith("argv.")) {
                return field(argv, symbol.substring("argv.".length()));
            }
            throw new IllegalArgumentException("Unknown name in filter: " + symbol);
        }
        List<?> list = (List<?>) expression;
        if (list.isEmpty()) {
            return null;
        }
        Object head = list.get(0);
        if (!(head instanceof String)) {
            // A list of expressions: each is evaluated and the last one gives the value.
            Object value = null;
            for (Object item : list) {
                value = eval(item, argv);
            }
            return value;
        }
        switch ((String) head) {
            case "true":
            case "false":
                return eval(head, argv);
            case "and":
                for (int i = 1; i < list.size(); i++) {
                    if (!Boolean.TRUE.equals(eval(list.get(i), argv))) {
                        return false;
                    }
                }
                return true;
            case "eq":
                if (list.size() != 3) {
                    throw new IllegalArgumentException("eq takes two arguments");
                }
                Object left = eval(list.get(1), argv);
                Object right = eval(list.get(2), argv);
                return left == null ? right == null : right != null && left.toString().equals(right.toString());
            default:
                throw new IllegalArgumentException("Unknown function in filter: " + head);
        }
    }

    /**
     * The event field at a dotted path, or null when it is missing.
     */
    private static Object field(JSONObject argv, String path) {
        Object value = argv;
        for (String name : path.split("\\.")) {
            if (!(value instanceof JSONObject)) {
                return null;
            }
            value = ((JSONObject) value).opt(name);
        }
        return value == JSONObject.NULL ? null : value;
    }
}
