package androidx.databinding;

/**
 * The per-app binding component the data binding compiler generates; this app's bindings call no instance
 * adapter through it, so it has no members.
 */
public interface DataBindingComponent {
}
