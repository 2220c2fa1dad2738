/*
 * Represents one node of an event topic tree: its namespace, name, label, an optional message, a
 * flag for a real topic, and its child nodes. The child list is copied into a read-only list, but
 * the child objects themselves are shared. Equality, hashing and toString recurse through the
 * message and every subtopic, so their cost grows with the size of the subtree.
 */
package com.dortedex.lib.vapix3.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VapixTopic {

    private final Namespace namespace;
    private final String name;
    private final String niceName;
    private final VapixMessage message;
    private final boolean isTopic;
    private final List<VapixTopic> subTopics;

    /**
     * The message may be null for intermediate nodes that are not marked as topics. A null
     * subTopics list throws NullPointerException, so leaves must pass an empty list.
     */
    public VapixTopic(Namespace namespace, String name, String niceName, VapixMessage message, boolean isTopic, List<VapixTopic> subTopics) {
        this.namespace = namespace;
        this.name = name;
        this.niceName = niceName;
        this.message = message;
        this.isTopic = isTopic;
        this.subTopics = Collections.unmodifiableList(new ArrayList<>(subTopics));
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public String getNiceName() {
        return niceName;
    }

    public VapixMessage getMessage() {
        return message;
    }

    public boolean isTopic() {
        return isTopic;
    }

    public List<VapixTopic> getSubTopics() {
        return subTopics;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VapixTopic that = (VapixTopic) o;

        if (isTopic != that.isTopic) return false;
        // Namespace is an enum, so identity comparison is enough.
        if (namespace != that.namespace) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (niceName != null ? !niceName.equals(that.niceName) : that.niceName != null)
            return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        // Comparing the lists calls equals on each child in order, which repeats this whole check
        // for every level below.
        return subTopics != null ? subTopics.equals(that.subTopics) : that.subTopics == null;

    }

    @Override
    public int hashCode() {
        int result = namespace != null ? namespace.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (niceName != null ? niceName.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (isTopic ? 1 : 0);
        // Hashing the list also hashes each child recursively, so a deep tree is walked in full on
        // each call.
        result = 31 * result + (subTopics != null ? subTopics.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Nested topics and messages print through their own toString methods, so the output
        // contains the whole subtree.
        return "VapixTopic{" +
                "namespace=" + namespace +
                ", name='" + name + '\'' +
                ", niceName='" + niceName + '\'' +
                ", message=" + message +
                ", isTopic=" + isTopic +
                ", subTopics=" + subTopics +
                '}';
    }
}
