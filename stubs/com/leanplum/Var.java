/*
 * Stand-in for the Leanplum SDK's com.leanplum.Var: a variable the Leanplum server could set. No server
 * is reached, so each variable keeps its default value; its value-changed handlers are called once, as
 * Leanplum does when the variables are ready.
 */
package com.leanplum;

import com.leanplum.callbacks.VariableCallback;

public class Var<T> {

    private final String name;
    private final T value;

    private Var(String name, T defaultValue) {
        this.name = name;
        this.value = defaultValue;
    }

    public static <T> Var<T> define(String name, T defaultValue) {
        return new Var<>(name, defaultValue);
    }

    public String name() {
        return name;
    }

    public T value() {
        return value;
    }

    public T defaultValue() {
        return value;
    }

    public void addValueChangedHandler(VariableCallback<T> handler) {
        handler.handle(this);
    }
}
