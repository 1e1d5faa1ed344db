/*
 * Stand-in for the Leanplum SDK's com.leanplum.Var: a variable the Leanplum server could set. The
 * service's dashboard is, on this machine, a properties file (name=value lines) named by the system
 * property "leanplum.variables": a variable it names takes that value (read as the default's type; a
 * value that doesn't read as it is handed on as text, as the service hands on a mistyped value), any
 * other keeps its default. Its value-changed handlers are called once, as Leanplum does when the
 * variables are ready.
 */
package com.leanplum;

import com.leanplum.callbacks.VariableCallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Var<T> {

    private final String name;
    private final T defaultValue;
    private final T value;

    private Var(String name, T defaultValue, T value) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.value = value;
    }

    public static <T> Var<T> define(String name, T defaultValue) {
        return new Var<>(name, defaultValue, dashboardValue(name, defaultValue));
    }

    /** The value the dashboard gives the variable, else its default. */
    @SuppressWarnings("unchecked")
    private static <T> T dashboardValue(String name, T defaultValue) {
        String file = System.getProperty("leanplum.variables");
        if (file == null) {
            return defaultValue;
        }
        Properties dashboard = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            dashboard.load(in);
        } catch (IOException e) {
            // the service can't be reached: the variables keep their defaults
            return defaultValue;
        }
        String text = dashboard.getProperty(name);
        if (text == null) {
            return defaultValue;
        }
        if (defaultValue instanceof Boolean && ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text))) {
            return (T) Boolean.valueOf(text);
        }
        if (defaultValue instanceof Integer) {
            try {
                return (T) Integer.valueOf(text.trim());
            } catch (NumberFormatException e) {
                // handed on as text below
            }
        }
        return (T) text;
    }

    public String name() {
        return name;
    }

    public T value() {
        return value;
    }

    public T defaultValue() {
        return defaultValue;
    }

    public void addValueChangedHandler(VariableCallback<T> handler) {
        handler.handle(this);
    }
}
