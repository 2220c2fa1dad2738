/*
 * Immutable value holding a preset's number and name; equality and hashing use both fields, so two
 * presets with the same name but different numbers are distinct.
 */
package com.dortedex.lib.ptz.communication;

import java.io.Serializable;

public class PtzPreset implements Serializable {
    /**
     * A preset built from a name alone gets this number, so it equals only other presets that also
     * carry -1 and the same name.
     */
    public static final int NUMBER_UNDEFINED = -1;

    private final String name;
    private final int number;

    public PtzPreset(String name){
        this(NUMBER_UNDEFINED, name);
    }

    public PtzPreset(int number, String name) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PtzPreset preset = (PtzPreset) o;

        if (number != preset.number) return false;
        return (name != null ? name.equals(preset.name) : preset.name == null);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + number;
        return result;
    }
}
